/*
 * Drives the RNNordicDfu module the way the JavaScript does, and stands in for the DFU service by
 * sending its local broadcasts. startDFU must start DfuService with the device address and file
 * path. Progress broadcasts become DFUProgress events carrying the percent. The promise is settled
 * only by a final broadcast: PROGRESS_COMPLETED resolves it with the device address, an error
 * broadcast rejects it with the error number as its code, and PROGRESS_ABORTED rejects it with
 * DFU_ABORTED.
 */
package com.telvivio.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvonor.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import no.nordicsemi.android.dfu.DfuBaseService;

@RunWith(RobolectricTestRunner.class)
public class RNNordicDfuModuleTest {
    /**
     * This address is passed to startDFU and put on every broadcast, so the started intent and the
     * resolved value can be checked against it.
     */
    private static final String ADDRESS = "C4:12:34:56:78:9A";

    private final JsSide js = new JsSide();
    /**
     * Records how the promise was settled, in its resolved, value and code fields.
     */
    private final JsSide.Settled promise = new JsSide.Settled();

    /** What DfuBaseService broadcasts while it runs on the device. */
    private void serviceBroadcasts(String action, int data) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS)
                .putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER));
        // LocalBroadcastManager delivers on the main looper, so the looper is drained before any
        // assertion reads events or the promise.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startDfuRunsTheServiceReportsProgressAndResolvesOnCompletion() {
        js.call("RNNordicDfu", "startDFU", ADDRESS, "Oriori-1", "/sdcard/firmware.zip", promise);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals("/sdcard/firmware.zip", started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        serviceBroadcasts(DfuBaseService.BROADCAST_PROGRESS, 42);
        assertEquals(42, ((Map<?, ?>) js.lastEvent("DFUProgress")).get("percent"));
        // A progress of 42 is not final, so the promise must still be pending.
        assertFalse(promise.resolved);

        serviceBroadcasts(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        assertTrue(promise.resolved);
        assertEquals(ADDRESS, ((Map<?, ?>) promise.value).get("deviceAddress"));
    }

    @Test
    public void errorAndAbortRejectThePromise() {
        js.call("RNNordicDfu", "startDFU", ADDRESS, null, "/sdcard/firmware.zip", promise);
        serviceBroadcasts(DfuBaseService.BROADCAST_ERROR, DfuBaseService.ERROR_FILE_NOT_FOUND);
        assertFalse(promise.resolved);
        assertEquals(String.valueOf(DfuBaseService.ERROR_FILE_NOT_FOUND), promise.code);

        // A fresh Settled is needed, since the first promise already holds the file-not-found
        // rejection.
        JsSide.Settled aborted = new JsSide.Settled();
        js.call("RNNordicDfu", "startDFU", ADDRESS, null, "/sdcard/firmware.zip", aborted);
        serviceBroadcasts(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_ABORTED);
        assertEquals("DFU_ABORTED", aborted.code);
    }
}
