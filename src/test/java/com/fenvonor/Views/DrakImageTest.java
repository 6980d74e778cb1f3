/*
 * Checks the DrakImage view that the stubbed React host builds from its "path" prop, under
 * Robolectric. attach creates the view, makes it the activity's content and drains the main
 * looper, so any tasks queued on the main thread run before the drawable is read. One test expects
 * a 16 by 16 grey bitmap from the placeholder asset. The other expects no drawable for an unknown
 * asset or for a view with no path.
 */
package com.fenvonor.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.fenvonor.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrakImageTest {
    private final JsSide js = new JsSide();

    private DrakImage attach(String path) {
        DrakImage view = (DrakImage) js.host.createView("DrakImage", Collections.singletonMap("path", path));
        js.activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void attachedImageShowsTheAssetInGrey() {
        Bitmap grey = ((BitmapDrawable) attach("placeholder.png").getDrawable()).getBitmap();

        assertEquals(16, grey.getWidth());
        assertEquals(16, grey.getHeight());
        // The centre pixel must have equal red, green and blue, which is what makes it grey.
        int pixel = grey.getPixel(8, 8);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        // 0.33 R + 0.59 G + 0.11 B of the placeholder's orange (255, 128, 0).
        assertEquals(160, Color.red(pixel), 2);
    }

    @Test
    public void missingAssetOrPathShowsNoImage() {
        assertNull(attach("missing.png").getDrawable());

        // An empty props map makes updateProperties call no @ReactProp setter, so the view's path
        // is never set.
        DrakImage noPath = (DrakImage) js.host.createView("DrakImage", Collections.emptyMap());
        js.activity.setContentView(noPath);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(noPath.getDrawable());
    }
}
