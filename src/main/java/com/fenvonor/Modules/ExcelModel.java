/*
 * Writes grip-strength reports for React Native JavaScript as .xls workbooks in the app's external
 * cache folder: a daily, a weekly and a monthly export. Each export method first makes sure the
 * folder exists. It then calls an init method, which creates the file, the first sheet and its
 * fixed header cells, and a write method, which fills in the values from the ReadableMap and then
 * writes and closes the workbook. The callback gets a relative path on success. It gets an empty
 * string when init returned null, when the input check failed or when writing threw. The file name
 * and the title are both built as deviceName + "-" + dateTime, so repeating a call with the same
 * arguments targets the same file.
 */
package com.fenvonor.Modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelModel extends ReactContextBaseJavaModule {
    /**
     * Absolute export folder ending in a slash, set once in the constructor; every init method
     * joins file names onto it.
     */
    private String exportFolder = null;

    public ExcelModel(ReactApplicationContext reactContext) {
        super(reactContext);
        exportFolder = reactContext.getExternalCacheDir().getPath() + "/oriori/export/";
    }

    /**
     * mkdirs also creates missing parent folders, and its result is ignored; if creation fails,
     * the init method's createNewFile or createWorkbook throws, so init returns null and the
     * callback gets an empty string.
     */
    private void createFolder() {
        //创建导出文件夹
        File dirFolder = new File(exportFolder);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }
    }
    @Override
    public String getName() {
        // The name JavaScript uses to find this module among the native modules.
        return "ExcelModel";
    }

    @ReactMethod
    public void exportDailyExcel(String deviceName, String dateTime, ReadableMap map, Callback callback) {
        // The folder must exist before initDailyExcel creates the file inside it.
        createFolder();
        String sheetTitle = deviceName + "-" + dateTime;
        String fileName = sheetTitle + ".xls";
        // dateTime becomes the sheet name, while the title cell text is rebuilt from the file name
        // inside the init method.
        WritableWorkbook book = initDailyExcel(fileName, dateTime);

        // Only the daily export also requires a non-empty "data" array; the weekly and monthly
        // exports do not check their arrays before writing.
        if (book != null && map!=null && !map.equals("")&& map.getArray("data").size()>0) {
            // This returned path is fixed text. It has to match exportFolder and the package name
            // if either one changes. A failed write gives an empty path.
            callback.invoke(writeDailyDataToExcel(map, book) ? "Android/data/com.fenvonor/cache/oriori/export/" + fileName : "");

        } else {
            // When the input is rejected, the workbook is still written and closed, so the file
            // keeps its title row and is released; the callback then gets an empty string.
            if (book != null) {
                try {
                    book.write();
                    book.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
            callback.invoke("");
        }
    }

    /*
     初始化Excel，在第一行写标题
     */
    private WritableWorkbook initDailyExcel(String fileName, String sheetTitle) {

        WritableSheet sheet;
        WritableWorkbook book = null;
        // Returns an open workbook holding only the merged title row, or null after an I/O or jxl
        // write error; the caller must write and close it.
        try {
            //创建Excel文件
            File file = new File(exportFolder + "/" + fileName);
            if (!file.exists()) {
                // createNewFile's result is ignored; createWorkbook below targets the file either
                // way.
                file.createNewFile();
            }
            // 创建Excel工作簿
            book = Workbook.createWorkbook(file);
            sheet = book.createSheet(sheetTitle, 0);
            //设置标题行
            sheet.setColumnView(0, 30);
            sheet.setRowView(0, 600);
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            //合并第一行的0-10列
            sheet.mergeCells(0, 0, 10, 0);
            // The sheetTitle parameter has already named the sheet, so it is reused here for the
            // cell text; for deviceName "A" and dateTime "X" the title reads "A-X (Grip strength
            // units:kg)".
            sheetTitle = fileName.replace(".xls", "") + " (Grip strength units:kg)";
            Label excelTitle = new Label(0, 0, sheetTitle, cellFormat);
            // 将定义好的单元格添加到工作表中
            sheet.addCell(excelTitle);
            return book;
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each element of "data" is a map from an hour string to an array of reading strings. Each
     * hour becomes a block of rows under the title, with ten readings per row, and a summary row
     * follows the last block. Returns true after writing and closing, false on an I/O or jxl write
     * error. Number parse errors for the hour or a reading are not caught here and propagate to
     * the caller.
     */
    private boolean writeDailyDataToExcel(ReadableMap map, WritableWorkbook book) {
        try {
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

            // Counts the data rows already used below the title; the next hour block starts at row
            // rowCount + 1.
            int rowCount = 0;
            //rowCount 即行数从0计算
            ReadableArray dataArray = map.getArray("data");
            // Only the first key of each element's map is read; any further keys are ignored.
            for (int i = 0; i < dataArray.size(); i++) {
                ReadableMap time = dataArray.getMap(i);
                //获取小时
                String hour = time.keySetIterator().nextKey();
                //获取小时对应的握力数据
                ReadableArray array = time.getArray(hour);

                //计算终止小时
                int hour2 = Integer.parseInt(hour) + 1;
                // The end hour wraps after 23, giving "23:00--0:00". The hour is printed as given,
                // so "9" yields "9:00--10:00".
                if (hour2 == 24) {
                    hour2 = 0;
                }
                String  timeSection = hour + ":00--" + hour2 + ":00";
                //第0列写时间段，每行最多10个数据
                Label label = new Label(0, rowCount + 1, timeSection, cellFormat);
                // A block needs (n - 1) / 10 + 1 rows under integer division: 10 readings give 1
                // row, 11 give 2 and 25 give 3. An empty array gives -1 / 10 = 0 in Java, so still
                // one row. Column 0 is merged across the block so the time label spans it.
                book.getSheet(0).mergeCells(0, rowCount + 1, 0, rowCount + (array.size() - 1) / 10 + 1);

                book.getSheet(0).addCell(label);
                for (int j = 0; j < array.size(); j++) {
                    // Reading j lands in column j % 10 + 1 and in block row j / 10; for example, j
                    // = 13 goes to column 4 on the block's second row.
                    int col = j % 10;
                    int row = j / 10;
                    // Readings arrive as strings and are stored as numeric cells, so spreadsheet
                    // formulas can use them.
                    double grip = Double.parseDouble(array.getString(j));
                    jxl.write.Number num_label = new jxl.write.Number(col + 1, row + rowCount + 1, grip, cellFormat);
                    book.getSheet(0).addCell(num_label);
                    book.getSheet(0).setRowView(row + rowCount + 1, 400);

                }
                //下一次的初始行
                rowCount = rowCount + (array.size() - 1) / 10 + 1;
            }
            // After the loop, rowCount is the last data row, so adding one puts the summary
            // directly below it. With two hours of 10 and 11 readings, rowCount goes 1, then 3,
            // and the summary lands in row 4.
            rowCount += 1;
            book.getSheet(0).setRowView(rowCount, 400);
            Label summaryTitle = new Label(0, rowCount, "Data summary", cellFormat);
            book.getSheet(0).mergeCells(0, rowCount, 0, rowCount);
            book.getSheet(0).addCell(summaryTitle);
            //获取最大值
            String totalMaxGrap = map.getString("totalMaxGrap");
            // The max and mean totals arrive as preformatted strings and are written as text after
            // a caption. They span columns 1-6 and 7-11 of the summary row.
            Label summaryMax = new Label(1, rowCount, "Best grip strength:" +  totalMaxGrap, cellFormat);
            book.getSheet(0).mergeCells(1, rowCount, 6, rowCount);
            book.getSheet(0).addCell(summaryMax);
            //获取平均值
            String totalMeanGrap = map.getString("totalMeanGrap");
            Label summaryMean = new Label(7, rowCount, "The average grip strength:" + totalMeanGrap, cellFormat);
            book.getSheet(0).mergeCells(7, rowCount, 11, rowCount);
            book.getSheet(0).addCell(summaryMean);


            // Cells exist only in memory until write; close then releases the file. Both must run
            // for the .xls to be complete.
            book.write();
            book.close();
            return true;

        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @ReactMethod
    public void exportWeekExcel(String deviceName, String dateTime, ReadableMap map, Callback callback) {
        // Same flow as the daily export, but the weekly data arrays are not checked for contents
        // before writing.
        createFolder();
        String sheetTitle = deviceName + "-" + dateTime;
        String fileName = sheetTitle + ".xls";
        WritableWorkbook book = initWeekExcel(fileName, dateTime);

        if (book != null && map!=null && !map.equals("")) {
            callback.invoke(writeWeekDataToExcel(map, book) ? "Android/data/com.fenvonor/cache/oriori/export/" + fileName : "");

        } else {
            if (book != null) {
                try {
                    book.write();
                    book.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
            callback.invoke("");
        }
    }

    /*
     初始化Excel，在第一行写标题
     */
    private WritableWorkbook initWeekExcel(String fileName, String sheetTitle) {

        WritableSheet sheet;
        WritableWorkbook book = null;
        // Builds a fixed grid and returns the open workbook, or null on error. Row 0 holds the
        // title in column 0, then Mon to Sun and the summary header in columns 1 to 8. Rows 1 and
        // 2 carry the mean and best labels in column 0.
        try {
            //创建Excel文件
            File file = new File(exportFolder + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 创建Excel工作簿
            book = Workbook.createWorkbook(file);
            sheet = book.createSheet(sheetTitle, 0);
            //设置excel标题
            sheet.setColumnView(0, 30);
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            // Wrapping lets the newlines put into the title below show as separate lines.
            cellFormat.setWrap(true);
            sheetTitle = fileName.replace(".xls", "");
            // replaceFirst splits the text at the first hyphen, so "A-X" becomes "A", "X" and the
            // units on three lines. If the device name itself contains a hyphen, the break falls
            // inside the name.
            sheetTitle = sheetTitle.replaceFirst("-", "\n") + "\n(Grip strength units:kg)";
            Label excelTitle = new Label(0, 0, sheetTitle, cellFormat);
            // 将定义好的单元格添加到工作表中
            sheet.addCell(excelTitle);

            String[] enums = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun","Weekly data summary"};
            // i starts at -1 and is incremented before use, so the eight headers fill columns 1
            // through 8.
            int i = -1;
            for (String string : enums) {
                i++;
                sheet.addCell(new Label(i + 1, 0, string, cellFormat));
            }
            sheet.addCell(new Label(0, 1,"The average grip strength", cellFormat));
            sheet.addCell(new Label(0, 2,"Best grip strength", cellFormat));


            sheet.setRowView(0, 800);
            sheet.setRowView(1, 400);
            sheet.setRowView(2, 400);
            return book;
        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry i of "mean" and "max" goes to column i + 1 in rows 1 and 2, so index 0 is Monday. The
     * loop runs over the max array's size, so mean must have at least as many entries. The totals
     * go as text into column 8, under the weekly summary header.
     */
    private boolean writeWeekDataToExcel(ReadableMap map, WritableWorkbook book) {
        try {
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            ReadableArray maxArray = map.getArray("max");
            ReadableArray meanArray = map.getArray("mean");

            //0：星期 1：mean 2：Max
            for (int i = 0; i < maxArray.size(); i++){
                jxl.write.Number mean_label = new jxl.write.Number(i + 1, 1, meanArray.getDouble(i), cellFormat);
                book.getSheet(0).addCell(mean_label);
                jxl.write.Number max_label = new jxl.write.Number(i + 1, 2, maxArray.getDouble(i), cellFormat);
                book.getSheet(0).addCell(max_label);
            }
            Label totalMean_label = new Label(8, 1, map.getString("totalMeanGrap"), cellFormat);
            book.getSheet(0).addCell(totalMean_label);
            Label totalMax_label = new Label(8, 2, map.getString("totalMaxGrap"), cellFormat);
            book.getSheet(0).addCell(totalMax_label);
            book.write();
            book.close();
            return true;

        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @ReactMethod
    public void exportMonthExcel(String deviceName, String dateTime, ReadableMap map, Callback callback) {
        // dateTime must start with a year-month text matching "yyyy-MM". Otherwise parsing in
        // initMonthExcel fails, init returns null and the callback gets an empty string.
        createFolder();
        String sheetTitle = deviceName + "-" + dateTime;
        String fileName = sheetTitle + ".xls";
        WritableWorkbook book = initMonthExcel(fileName, dateTime);

        if (book != null && map!=null && !map.equals("")) {
            callback.invoke(writeMonthDataToExcel(map, book) ? "Android/data/com.fenvonor/cache/oriori/export/" + fileName : "");

        } else {
            if (book != null) {
                try {
                    book.write();
                    book.close();
                } catch (IOException | WriteException e) {
                    e.printStackTrace();
                }
            }
            callback.invoke("");
        }
    }

    /*
     初始化Excel，在第一行写标题
     */
    private WritableWorkbook initMonthExcel(String fileName, String sheetTitle) {

        WritableSheet sheet;
        WritableWorkbook book = null;
        // Builds one labelled row per day of the month, with a header in row 0 and a "Data
        // summary" label below the last day. Returns null on an I/O, write or parse error.
        try {
            //创建Excel文件
            File file = new File(exportFolder + "/" + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // 创建Excel工作簿
            book = Workbook.createWorkbook(file);
            sheet = book.createSheet(sheetTitle, 0);
            //设置excel标题
            sheet.setColumnView(0, 20);
            sheet.setRowView(0, 800);
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setWrap(true);
            String titleText = fileName.replace(".xls", "");
            titleText = titleText.replaceFirst("-", "\n") + "\n(Grip strength units:kg)";
            Label excelTitle = new Label(0, 0, titleText, cellFormat);
            sheet.addCell(excelTitle);
            sheet.addCell(new Label(1, 0,"The average grip strength", cellFormat));
            sheet.addCell(new Label(2, 0,"Best grip strength", cellFormat));

            //获取月份天数，初始化相应的行数
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            // DateFormat.parse(String) reads from the start of the text, so the day count comes
            // from the year and month it finds there.
            Date d = sdf.parse(sheetTitle);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // The day count is 28 to 31 depending on month and leap year; with 30 days, rows 1 to
            // 30 hold days and the summary label goes in row 31.
            int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < length; i++) {
                // Days below 10 are zero-padded, so each label reads dateTime + "-" + two digits,
                // for example "...-07".
                String dateStr = (i + 1) < 10 ? "0" + (i + 1) : String.valueOf(i + 1);
                String time = sheetTitle + "-" + dateStr;
                sheet.addCell(new Label(0, i + 1, time, cellFormat));
                sheet.setRowView(i + 1, 400);
            }
            sheet.addCell(new Label(0, length+1, "Data summary", cellFormat));
            return book;
        } catch (IOException | WriteException | ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entry i of "mean" and "max" goes to row i + 1, in columns 1 and 2, so index 0 is the first
     * day of the month.
     */
    private boolean writeMonthDataToExcel(ReadableMap map, WritableWorkbook book) {
        try {
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            ReadableArray maxArray = map.getArray("max");
            ReadableArray meanArray = map.getArray("mean");

            //0：日期 1：mean 2：Max
            for (int i = 0; i < maxArray.size(); i++){
                jxl.write.Number mean_label = new jxl.write.Number(1, i + 1, meanArray.getDouble(i), cellFormat);
                book.getSheet(0).addCell(mean_label);
                jxl.write.Number max_label = new jxl.write.Number(2, i + 1, maxArray.getDouble(i), cellFormat);
                book.getSheet(0).addCell(max_label);
            }
            // The totals row is size + 1. It lines up with the "Data summary" label only when the
            // arrays have one entry per day; 30 entries put the totals in row 31.
            int row = maxArray.size()+1;
            Label totalMean_label = new Label(1, row, map.getString("totalMeanGrap"), cellFormat);
            book.getSheet(0).addCell(totalMean_label);
            Label totalMax_label = new Label(2, row, map.getString("totalMaxGrap"), cellFormat);
            book.getSheet(0).addCell(totalMax_label);
            book.getSheet(0).setRowView(row, 400);
            book.write();
            book.close();
            return true;

        } catch (IOException | WriteException e) {
            e.printStackTrace();
        }
        return false;
    }



}
