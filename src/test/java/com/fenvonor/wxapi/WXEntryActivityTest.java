/*
 * Starts WXEntryActivity under Robolectric with an intent carrying a WeChat command type. It
 * checks that the very same intent object reaches WeChatModule.handledIntent, and that the
 * activity finishes without showing content.
 */
package com.fenvonor.wxapi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.theweflex.react.WeChatModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void handsItsIntentToWeChatAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1);

        // Only create runs here, so the hand-off and the finish must both happen in onCreate.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        assertSame(activity.getIntent(), WeChatModule.handledIntent);
        assertTrue(activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Either no content frame or an empty one means no layout was set.
        assertTrue(content == null || content.getChildCount() == 0);
    }
}
