package com.telvivio.dfu;

import android.app.Activity;

import com.fenvonor.MainActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that RNNordicDfuModule starts; its notification opens the app.
 */
public class DfuService extends DfuBaseService {

  @Override
  protected Class<? extends Activity> getNotificationTarget() {
    return MainActivity.class;
  }
}
