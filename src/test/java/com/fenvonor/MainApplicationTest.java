/*
 * Checks the app as launched through JsSide: which Application class runs, the activity's window
 * flag and component name, the modules and view managers React Native sees, and that an activity
 * result reaches the shared Facebook CallbackManager.
 */
package com.fenvonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsFromTheManifestAndRegistersEveryModule() {
        JsSide js = new JsSide();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Non-zero only if FLAG_KEEP_SCREEN_ON is set on the window.
        assertNotEquals(0, js.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("nini", js.activity.getMainComponentName());
        // Five names from AppReactPackage plus the DFU module's; a set, so order doesn't count.
        assertEquals(new HashSet<>(Arrays.asList("AliLogModel", "CacheGripModel", "ExcelModel",
                "HandAnim", "RollerBleModule", "RNNordicDfu")), js.host.getNativeModules().keySet());
        assertEquals(Arrays.asList("DrakImage"), Arrays.asList(js.host.getViewManagers().keySet().toArray()));
        assertSame(js.activity, js.host.getCurrentReactContext().getCurrentActivity());
    }

    @Test
    public void activityResultReachesTheSharedCallbackManager() {
        JsSide js = new JsSide();
        int[] got = new int[2];
        Intent[] gotData = new Intent[1];
        ((CallbackManagerImpl) MainApplication.getCallbackManager()).registerCallback(64206, (resultCode, data) -> {
            got[0]++;
            got[1] = resultCode;
            gotData[0] = data;
            return true;
        });
        Intent request = new Intent("com.facebook.LOGIN");
        Intent data = new Intent().putExtra("token", "t");
        js.activity.startActivityForResult(request, 64206);

        // Robolectric matches the request intent to find its code, then calls the activity's
        // onActivityResult.
        shadowOf(js.activity).receiveResult(request, Activity.RESULT_OK, data);

        // Exactly one delivery, with the same result code and the same Intent instance.
        assertEquals(1, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
        assertSame(data, gotData[0]);
    }
}
