/*
 * Exercises CacheGripModel through JsSide on the folder it keeps day files in under the external
 * cache dir: recording readings, reading them back by day, week or month, week numbers, and
 * listing, comparing and deleting the files. Day files are named yyyyMMdd and hold a JSON array of
 * objects mapping an hour to its readings as strings; writeDay seeds such files directly so week
 * and month queries have known data.
 */
package com.fenvonor.Modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvonor.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheGripModelTest {
    private final JsSide js = new JsSide();
    private final File folder = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "oriori/cache");

    /** cacheGrip writes on the module's writer thread: wait until the reading is in the file. */
    private void waitFor(double grip, File file) throws Exception {
        // Up to 100 polls at 50 ms, about five seconds; it returns either way, leaving the
        // assertions to fail.
        for (int i = 0; i < 100 && !(file.exists() && new String(Files.readAllBytes(file.toPath())).contains(String.valueOf(grip))); i++) {
            Thread.sleep(50);
        }
    }

    private void writeDay(String day, String data) throws Exception {
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, day))) {
            out.write(data);
        }
    }

    @Test
    public void cachedReadingsComeBackByDayWeekAndMonth() throws Exception {
        Date now = new Date();
        String today = new SimpleDateFormat("yyyyMMdd").format(now);
        File todayFile = new File(folder, today);
        // Readings close together are all kept, in order.
        for (int i = 0; i < 10; i++) {
            js.call("CacheGripModel", "cacheGrip", 12.0 + i);
        }
        waitFor(21.0, todayFile);

        // Mode 0 with an empty date reads today: [0] is the JSON text, [1] today's date as
        // yyyy-MM-dd.
        Object[] day = js.callback("CacheGripModel", "getCacheGrip", 0, "");
        JSONObject hour = new JSONArray((String) day[0]).getJSONObject(0);
        String key = hour.keys().next();
        // The hour key is the plain number, so nine o'clock is "9", not "09".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), key);
        assertEquals("[\"12.0\",\"13.0\",\"14.0\",\"15.0\",\"16.0\",\"17.0\",\"18.0\",\"19.0\",\"20.0\",\"21.0\"]",
                hour.getJSONArray(key).toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now), day[1]);

        writeDay("20210607", "[{\"9\":[\"10.0\"]}]");
        // Mode 1 takes a yyyyMMdd day and gives seven slots, Monday to Sunday of its week; the
        // seeded day is that week's Monday, so slot 0 holds its array and the rest are 0.
        Object[] week = js.callback("CacheGripModel", "getCacheGrip", 1, "20210609");
        JSONArray days = new JSONArray((String) week[0]);
        assertEquals(7, days.length());
        assertEquals("10.0", days.getJSONArray(0).getJSONObject(0).getJSONArray("9").getString(0));
        for (int i = 1; i < 7; i++) {
            assertEquals(0, days.getInt(i));
        }
        assertEquals("2021-06-07", week[1]);
        assertEquals("2021-06-13", week[2]);
        // An unparseable day gives three nulls.
        assertArrayEquals(new Object[]{null, null, null}, js.callback("CacheGripModel", "getCacheGrip", 1, "bad"));

        writeDay("20210203", "[{\"20\":[\"9.5\"]}]");
        // Mode 2 takes yyyy-MM and gives one object per day, 28 for this February; "day" is MM-dd
        // and "data" appears only for days with a file, so index 2 has it and index 3 doesn't.
        Object[] month = js.callback("CacheGripModel", "getCacheGrip", 2, "2021-02");
        JSONArray monthDays = new JSONArray((String) month[0]);
        assertEquals(28, monthDays.length());
        assertEquals("02-01", monthDays.getJSONObject(0).getString("day"));
        assertEquals("9.5", monthDays.getJSONObject(2).getJSONArray("data").getJSONObject(0).getJSONArray("20").getString(0));
        assertTrue(!monthDays.getJSONObject(3).has("data"));
        assertEquals("2021-02", month[1]);
    }

    @Test
    public void getWhichWeekGivesTheDateAndCurrentWeekOrMinusOne() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Monday-first weeks that need all seven days, so week 1 starts on the year's first
        // Monday, which the date passed below is.
        calendar.setMinimalDaysInFirstWeek(7);
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        Object[] week = js.callback("CacheGripModel", "getWhichWeek", "2026-01-05");
        assertEquals(Arrays.asList(1, currentWeek), week[0]);

        // Bad input gives a lone -1.
        assertArrayEquals(new Object[]{-1}, js.callback("CacheGripModel", "getWhichWeek", "bad"));
    }

    @Test
    public void cacheFilesAreListedComparedAndCleaned() throws Exception {
        writeDay("20261214", "[]");
        writeDay("20261215", "[]");

        // [0] holds full paths, [1] file names, [2] the first name; File.list order is
        // unspecified, so names are checked as a set and [2] against names.get(0).
        Object[] paths = js.callback("CacheGripModel", "getCacheFilePaths");
        List<?> names = (List<?>) paths[1];
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("20261214", "20261215")));
        assertTrue(((List<?>) paths[0]).contains(folder.getPath() + "/20261214"));
        assertEquals(names.get(0), paths[2]);

        // Gives the names not found in the folder and the folder path with a trailing slash; a
        // null list gives just "".
        Object[] missing = js.callback("CacheGripModel", "compFiles", Arrays.asList("20261214", "20991231"));
        assertEquals(Arrays.asList("20991231"), missing[0]);
        assertEquals(folder.getPath() + "/", missing[1]);
        assertArrayEquals(new Object[]{""}, js.callback("CacheGripModel", "compFiles", (Object) null));

        js.call("CacheGripModel", "cleanCache");
        // The files go but the folder stays, so list() gives an empty array, and a later listing
        // gives -1.
        assertEquals(0, folder.list().length);
        assertArrayEquals(new Object[]{-1}, js.callback("CacheGripModel", "getCacheFilePaths"));
    }
}
