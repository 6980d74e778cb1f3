/*
 * Stand-in for WeChat's React Native module (its SDK and the WeChat app are a sign-in and sharing
 * service, not rebuilt here). handleIntent keeps the intent it is handed, where WeChat's SDK would
 * read the response from it, so a run can see what arrived.
 */
package com.theweflex.react;

import android.content.Intent;

public class WeChatModule {
    public static Intent handledIntent;

    public static void handleIntent(Intent intent) {
        handledIntent = intent;
    }
}
