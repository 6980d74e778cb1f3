/*
 * Stores grip readings in one JSON file per day, named yyyyMMdd, under an external-cache
 * subdirectory, and serves them back to JavaScript as day, week or month views. cacheGrip queues a
 * WriteFileTask on the single writer thread, and that task reads today's file, appends the reading
 * under the current hour, and rewrites the whole file. getCacheGrip reads the files back through
 * readCache. A day view returns the raw text, a week view builds a Monday-to-Sunday array, and a
 * month view builds one object per calendar day. Other methods list, compare and delete cache
 * files and compute week numbers in which only full Monday-start weeks count.
 */
package com.fenvonor.Modules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheGripModel extends ReactContextBaseJavaModule {

    /**
     * Ends with a slash, so file names are appended directly everywhere it is used.
     */
    private String baseCacheFilePath = null;
    // Readings are written one after another, so each read-modify-write of a day file sees the last.
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public CacheGripModel(ReactApplicationContext reactContext){
        super(reactContext);
        baseCacheFilePath = reactContext.getExternalCacheDir().getPath() + "/oriori/cache/";
    }

    @Override
    public String getName() {
        return "CacheGripModel";
    }

    // 创建缓存文件
    public void createCacheFile(){

        // Creates the directory and today's empty file. writeFile calls this first so that opening
        // the output stream does not fail on a missing directory.
        try {
            // 如果不存在创建文件夹
            File dir = new File( baseCacheFilePath );
            if(!dir.exists()){
                dir.mkdirs();
            }

            String cacheFile = baseCacheFilePath + getDayStr(false, false, 0);
            File file = new File(cacheFile);

            // 如果当天的缓存文件不存在则创建
            if(!file.exists()){
                file.createNewFile();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 清除缓存文件
    @ReactMethod
    public void cleanCache(){

        // Deletes each entry of the cache directory but keeps the directory itself.
        File dir = new File( baseCacheFilePath );
        if(dir.exists()){

            File[] files = dir.listFiles();

            for(File tmp : files){
                tmp.delete();
            }

        }

    }

    /**
     * 获取指定日期和当前日期分别是第几周
     * @param date {'format: "yyyy-MM-dd"'}
     * @param callback
     */
    @ReactMethod
    public void getWhichWeek(String date, Callback callback){

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = sdf.parse(date);
            int week = this.getWeekNum(d);

            // 如果传入日期的周数比当前周数大，需要减去该年最后一天的周数
            Date now = new Date();
            int currentWeek = this.getWeekNum(now);

            WritableArray _week = new WritableNativeArray();

            // A week number above the current one means either a later date this year, or a date
            // before the first full week of January, which Calendar counts as the previous year's
            // last week. Either way the week number of December 31 of the date's year is
            // subtracted, e.g. week 50 with December 31 in week 52 gives -2.
            if(week > currentWeek){

                Calendar ca = Calendar.getInstance();
                ca.setTime(d);

                int year = ca.get(Calendar.YEAR);
                int lastDayWeek = this.getWeekNum(sdf.parse(year+"-12-31"));
                week -= lastDayWeek;

            }

            _week.pushInt(week);
            _week.pushInt(currentWeek);

            // Passes [weekOfDate, currentWeek] on success and the plain number -1 when the date
            // cannot be parsed.
            callback.invoke(_week);

        } catch (ParseException e) {
            e.printStackTrace();
            callback.invoke(-1);
        }

    }

    /**
     * 获取指定日期是第几周（周一为一周的第一天）
     * @param d
     * @return
     */
    private int getWeekNum(Date d){

        // Only settings that survive setTime matter here. Monday starts each week, and a minimum
        // of 7 days means week 1 is the first full Monday-to-Sunday week, with earlier January
        // days counted in the prior year's last week.
        Calendar ca = Calendar.getInstance();
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        ca.setMinimalDaysInFirstWeek(7);

        ca.setTime(d);
        return ca.get(Calendar.WEEK_OF_YEAR);

    }

    /**
     * 获取缓存文件名和父目录
     * @param callback
     */
    @ReactMethod
    public void getCacheFilePaths(Callback callback){

        // Makes no callback at all when the directory is missing, and sends -1 when it is empty.
        File dir = new File(baseCacheFilePath);
        if(dir.exists()) {

            File[] files = dir.listFiles();
            WritableArray _paths = new WritableNativeArray();
            WritableArray _names = new WritableNativeArray();

            for (int i = 0; i < files.length; i++) {
                _paths.pushString( baseCacheFilePath + files[i].getName() );
                _names.pushString( files[i].getName() );
            }

            if(files.length > 0) {
                // listFiles has no guaranteed order, so the third argument is simply whichever
                // file was listed first.
                callback.invoke(_paths, _names, files[0].getName());
            }else{
                callback.invoke(-1);
            }

        }
    }

    /**
     * 获取缓存日期的数据和选择的日期
     * @param type 0 天 1 周 2 月
     * @param date
     * @param callback
     */
    @ReactMethod
    public void getCacheGrip(int type, String date, Callback callback){

        // Types 0 and 1 expect yyyyMMdd, type 2 expects yyyy-MM, and a null or empty date means
        // today or the current month.
        switch (type){

            case 0: {

                String day;
                if(date == null || date.equals("")){
                    day = getDayStr(false, false, 0);
                }else{
                    day = date;
                }


                // This is null when no file exists for that day.
                String cacheData = readCache(day);

                StringBuilder sb = new StringBuilder(day);
                // The second insert index is 7 because the first dash has already shifted the
                // string: yyyyMMdd becomes yyyy-MMdd, then yyyy-MM-dd.
                String selectDate = sb.insert(4, "-").insert(7, "-").toString();

                // 剩下的事情 给js 处理就好了
                callback.invoke(cacheData, selectDate);

                break;
            }

            case 1: {

                // Returns the seven-entry week array, followed by that week's Monday and Sunday as
                // yyyy-MM-dd.
                String data = getWeekGrapData(date);
                String monday = getWeekDay(date, Calendar.MONDAY);
                String sunday = getWeekDay(date, Calendar.SUNDAY);
                // 分别返回：有效数据，周一和周日的日期
                callback.invoke(data, monday, sunday);

                break;
            }

            case 2: {

                try {
                    // If the month cannot be parsed, the exception is only printed and the
                    // callback is never invoked.
                    String data = getMonthGrapData(date);
                    SimpleDateFormat ym = new SimpleDateFormat("yyyy-MM");

                    Date d;
                    if(date == null || date.equals("")){
                        d = new Date();
                    }else{
                        d = ym.parse(date);
                    }

                    Calendar ca = Calendar.getInstance();
                    ca.setTime(d);

                    // Sends the month array and the selected month re-formatted as yyyy-MM.
                    callback.invoke(data, ym.format(ca.getTime()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * 对比文件，返回缓存目录中不存在的文件名和缓存目录
     * @param fileName 需要对比的文件名 (yyyyMMdd)
     * @param callback
     */
    @ReactMethod
    public void compFiles(ReadableArray fileName, Callback callback){

        // Returns the names that have no file in the cache directory, together with that
        // directory's path, so JavaScript knows which days are missing and where to put them.
        if( fileName != null ){

            WritableArray result = new WritableNativeArray();

            for(int i=0;i<fileName.size();i++){

                String tmp = baseCacheFilePath + fileName.getString(i);
                File file = new File(tmp);
                if(!file.exists()){
                    result.pushString(fileName.getString(i));
                }

            }

            callback.invoke(result, baseCacheFilePath);

        }else{
            // 没有传入文件时返回空字符串
            callback.invoke("");
        }

    }

    /**
     * 获取指定日期所在周（周一到周日）的数据
     * @param date
     * @return
     */
    private String getWeekGrapData(String date){

        try {

            Date d;
            if(date == null || date.equals("")){
                d = new Date();
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                d = sdf.parse(date);
            }

            JSONArray json = new JSONArray();

            // Loop values 2 to 7 are Calendar.MONDAY to Calendar.SATURDAY, and 8 is remapped to
            // Calendar.SUNDAY (1). With Monday as the first day, Sunday resolves to the end of the
            // same week, so the array runs Monday to Sunday.
            for( int i=2;i<9;i++ ){

                int day;
                if(i == 8){
                    day = Calendar.SUNDAY;
                }else{
                    day = i;
                }

                String fileDate = getDayStr(true, false, day, d);

                String cache = readCache(fileDate);
                // Days without a file or with empty content become 0, and other days become the
                // parsed hour array. Any JSON or parse error makes the method return null.
                if(cache != null && !cache.equals("")){
                    json.put(new JSONArray(cache));
                }else{
                    json.put(0);
                }

            }

            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getMonthGrapData(String date){

        try {

            Date d;
            if(date == null || date.equals("")){
                d = new Date();
            }else{
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                d = sdf.parse(date);
            }

            JSONArray json = new JSONArray();
            Calendar ca = Calendar.getInstance();
            ca.setTime(d);

            // One entry per actual day of the month, e.g. 28 or 29 for February depending on the
            // year.
            int monthDay = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
            for( int i=1;i<monthDay+1;i++ ){

                String fileDate = getDayStr(false, true, i, d);
                String cache = readCache(fileDate);

                JSONObject obj = new JSONObject();
                // Each entry is {"day": "MM-dd", "data": hourArray}. Putting null removes the data
                // key, so days without readings carry only "day".
                obj.put("day", getMonthDay(i, d));

                if(cache != null && !cache.equals("")){
                    obj.put("data", new JSONArray(cache));
                }else{
                    obj.put("data", null);
                }

                json.put(obj);
            }

            return json.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns at once. The file name and the hour key are read when the task runs, so a reading
     * queued just before midnight may land in the next day's file.
     */
    @ReactMethod
    public void cacheGrip(double grip){

        // Each reading is written on the module's writer thread rather than the calling thread.
        writer.execute(new WriteFileTask(grip));

    }

    /*
    获取当前的日期 辅助方法
     */
    private String getDayStr(boolean is_week, boolean is_month, int date){

        // With both flags false this is today's yyyyMMdd, which is the name of the day file.
        // is_week moves to the given weekday within the current Monday-start week, and is_month
        // moves to the given day of the current month.
        SimpleDateFormat sdf   = new SimpleDateFormat("yyyyMMdd");
        Calendar         ca = Calendar.getInstance();

        if(is_week){

            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.set(Calendar.DAY_OF_WEEK, date);
        }

        if(is_month){

            ca.set(Calendar.DAY_OF_MONTH, date);
        }

        return sdf.format(ca.getTime());
    }

    /*
    获取基于指定日期的日期
     */
    private String getDayStr(boolean is_week, boolean is_month, int date, Date d){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar ca = Calendar.getInstance();

        // The calendar is moved to d only when a flag is set, so with both flags false this
        // returns today, not d.
        if(is_week){

            ca.setTime(d);
            ca.setFirstDayOfWeek(Calendar.MONDAY);
            ca.set(Calendar.DAY_OF_WEEK, date);
        }

        if(is_month){
            ca.setTime(d);
            ca.set(Calendar.DAY_OF_MONTH, date);
        }

        return sdf.format(ca.getTime());
    }

    /**
     * 获取指定日期所在周某一天的日期 辅助方法
     * @param date
     * @param day
     * @return
     */
    private String getWeekDay(String date, int day){

        Date d;

        if(date == null || date.equals("")){
            d = new Date();
        }else{

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                d = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }

        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar ca = Calendar.getInstance();
        ca.setTime(d);
        // The first day of the week must be set before the weekday, so that Sunday resolves
        // forward to the end of d's week rather than back to the previous Sunday.
        ca.setFirstDayOfWeek(Calendar.MONDAY);
        ca.set(Calendar.DAY_OF_WEEK, day);
        return sdf.format(ca.getTime());
    }

    private String getMonthDay(int day, Date date){

        // Gives the MM-dd label for the given day of the month containing date.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.set(Calendar.DAY_OF_MONTH, day);

        return sdf.format(ca.getTime());
    }

    /*
    读取缓存文件
     */
    private String readCache(String fileName){

        // Returns the whole file as a string, or null when the file is missing or reading fails.
        String cacheFile = baseCacheFilePath + fileName;
        File file = new File(cacheFile);

        if(file.exists()){

            try {

                FileInputStream in = new FileInputStream(cacheFile);
                InputStreamReader input = new InputStreamReader(in, "UTF-8");

                char[] buffer = new char[ in.available()  ];
                input.read(buffer);

                input.close();
                in.close();

                return new String(buffer);
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return null;

    }

    /**
     * The stored layout is an array of single-key objects keyed by hour 0 to 23 without padding,
     * e.g. [{"9":["12.5","13.0"]},{"14":["11.2"]}]. Each reading is stored as its String.valueOf
     * text.
     */
    private class WriteFileTask implements Runnable {

        private double gripNum = 0.0;
        public WriteFileTask(double gripNum){
            this.gripNum = gripNum;
        }

        @Override
        public void run() {

            int hourIndex = -1;

            // 获取缓存文件名字
            String fileName = getDayStr(false, false, 0);
            String saveGrip = readCache(fileName);

            JSONArray grip = null;

            // 根据当前的时间判断 要讲语句插入到哪个对象中
            int now = Calendar.getInstance().get( Calendar.HOUR_OF_DAY );
            String curHour = String.valueOf(now);

            try {

                if(saveGrip != null && !saveGrip.equals("")){

                    grip = new JSONArray(saveGrip);

                    // Only the first object holding the current hour key receives the reading.
                    for(int i=0;i<grip.length();i++){

                        if( grip.getJSONObject(i).has( curHour ) ){
                            hourIndex = i;
                            break;
                        }

                   }

                    // The reading is appended to an existing hour, or else a new hour object is
                    // added at the end, so hours stay in the order they were first written.
                    if(hourIndex > -1){

                        grip.getJSONObject(hourIndex).getJSONArray(curHour).put(String.valueOf(gripNum));

                    } else {

                        JSONObject _hour = new JSONObject();
                        JSONArray numArray = new JSONArray();
                        numArray.put(String.valueOf(gripNum));
                        _hour.put(curHour, numArray);
                        grip.put(_hour);

                    }

                } else {

                    // A missing or empty file starts a fresh array with just the current hour.
                    grip = new JSONArray();

                    JSONObject _hour = new JSONObject();
                    JSONArray numArray = new JSONArray();
                    numArray.put(String.valueOf(gripNum));
                    _hour.put(curHour, numArray);
                    grip.put(_hour);

                }

                writeFile(fileName, grip.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // 写文件
        private void writeFile(String fileName, String data){

            String cacheFile = baseCacheFilePath + fileName;

            try {
                createCacheFile();

                // FileOutputStream truncates the file, so the whole serialized array replaces the
                // previous content.
                FileOutputStream out = new FileOutputStream(cacheFile);
                OutputStreamWriter output = new OutputStreamWriter(out, "utf-8");

                output.write(data);

                output.flush();
                out.flush();

                output.close();
                out.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
