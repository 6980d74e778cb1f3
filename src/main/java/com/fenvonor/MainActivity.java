/*
 * Runs the React Native component registered as "nini", keeps the screen on while this window
 * shows, and passes every activity result on to the shared callback manager.
 */
package com.fenvonor;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The default handling runs first; the callback manager then sees the same request and result
    // codes.
    MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected String getMainComponentName() {
    return "nini";
  }
}
