/*
 * Exports daily, weekly and monthly grip data through ExcelModel and reads each .xls back with jxl
 * to check where cells land. The callback gets a path under Android/data for the app, which export
 * maps onto the external cache dir to open the file; cells are addressed column first, then row,
 * both from 0.
 */
package com.fenvonor.Modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvonor.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExcelModelTest {
    private final JsSide js = new JsSide();

    /** Exports through the module and reads the .xls back from the path the callback got. */
    private Sheet export(String method, String dateTime, Map<String, Object> data) throws Exception {
        Object[] got = js.callback("ExcelModel", method, "Oriori-1", dateTime, data);
        String prefix = "Android/data/com.fenvonor/cache/oriori/export/";
        assertEquals(prefix + "Oriori-1-" + dateTime + ".xls", got[0]);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                "oriori/export/" + ((String) got[0]).substring(prefix.length()));
        return Workbook.getWorkbook(file).getSheet(0);
    }

    /**
     * The module writes these two totals as text, as the week checks on column 8 show.
     */
    private static Map<String, Object> totals(String mean, String max) {
        Map<String, Object> data = new HashMap<>();
        data.put("totalMeanGrap", mean);
        data.put("totalMaxGrap", max);
        return data;
    }

    /**
     * The cast fails unless the cell holds a number rather than text.
     */
    private static double number(Sheet sheet, int column, int row) {
        return ((NumberCell) sheet.getCell(column, row)).getValue();
    }

    @Test
    public void dailyExportWritesEachHourTenReadingsARowThenTheSummary() throws Exception {
        // Twelve readings for one hour: ten fill row 1 in columns 1 to 10 and the last two start
        // row 2, so 21 lands at column 2.
        List<String> nine = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            nine.add(String.valueOf(10 + i));
        }
        Map<String, Object> data = totals("12.1", "21.0");
        // Same shape as getCacheGrip's day data: single-key maps from hour to readings.
        data.put("data", Arrays.asList(Collections.singletonMap("09", nine),
                Collections.singletonMap("23", Arrays.asList("11.5"))));

        Sheet sheet = export("exportDailyExcel", "2026-12-16", data);

        assertEquals("2026-12-16", sheet.getName());
        assertEquals("Oriori-1-2026-12-16 (Grip strength units:kg)", sheet.getCell(0, 0).getContents());
        assertEquals("09:00--10:00", sheet.getCell(0, 1).getContents());
        assertEquals(10, number(sheet, 1, 1), 0);
        assertEquals(19, number(sheet, 10, 1), 0);
        assertEquals(21, number(sheet, 2, 2), 0);
        // The end hour after 23 wraps to 0, unpadded.
        assertEquals("23:00--0:00", sheet.getCell(0, 3).getContents());
        assertEquals(11.5, number(sheet, 1, 3), 0);
        // The summary follows the last data row: the title, two rows for 09 and one for 23 put it
        // at row 4.
        assertEquals("Data summary", sheet.getCell(0, 4).getContents());
        assertEquals("Best grip strength:21.0", sheet.getCell(1, 4).getContents());
        assertEquals("The average grip strength:12.1", sheet.getCell(7, 4).getContents());

        Map<String, Object> empty = totals("0", "0");
        empty.put("data", Collections.emptyList());
        // With no hours the callback gets only an empty string and no file is read.
        assertArrayEquals(new Object[]{""}, js.callback("ExcelModel", "exportDailyExcel", "Oriori-1", "2026-12-15", empty));
    }

    @Test
    public void weekAndMonthExportsWriteMeansBestsAndTotals() throws Exception {
        Map<String, Object> week = totals("10.5", "14");
        // Seven values, Monday first: columns 1 to 7 hold the days, row 1 the means and row 2 the
        // bests; integers and doubles are both accepted.
        week.put("mean", Arrays.asList(10.0, 11.0, 0, 0, 0, 0, 12.5));
        week.put("max", Arrays.asList(12.0, 14.0, 0, 0, 0, 0, 13.0));
        Sheet weekSheet = export("exportWeekExcel", "2026-12-14~2026-12-20", week);
        assertEquals("Mon", weekSheet.getCell(1, 0).getContents());
        assertEquals(10.0, number(weekSheet, 1, 1), 0);
        assertEquals(14.0, number(weekSheet, 2, 2), 0);
        assertEquals(12.5, number(weekSheet, 7, 1), 0);
        assertEquals("10.5", weekSheet.getCell(8, 1).getContents());
        assertEquals("14", weekSheet.getCell(8, 2).getContents());

        Map<String, Object> month = totals("9.8", "15");
        // One value per day of this 28-day February: index i lands on row i+1 below the header, so
        // index 2 is the 3rd on row 3 and the summary sits at row 29.
        List<Double> means = new ArrayList<>(Collections.nCopies(28, 0.0));
        List<Double> bests = new ArrayList<>(Collections.nCopies(28, 0.0));
        means.set(2, 9.8);
        bests.set(2, 15.0);
        month.put("mean", means);
        month.put("max", bests);
        Sheet monthSheet = export("exportMonthExcel", "2021-02", month);
        assertEquals("2021-02-03", monthSheet.getCell(0, 3).getContents());
        assertEquals(9.8, number(monthSheet, 1, 3), 0);
        assertEquals(15.0, number(monthSheet, 2, 3), 0);
        assertEquals("Data summary", monthSheet.getCell(0, 29).getContents());
        assertEquals("9.8", monthSheet.getCell(1, 29).getContents());
        assertEquals("15", monthSheet.getCell(2, 29).getContents());
    }
}
