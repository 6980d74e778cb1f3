/*
 * Bridges JavaScript to a bound Android service that handles the BLE device. bindService starts
 * the binding. Once onServiceConnected stores the binder, the connect, disconnect, scan, stop-scan
 * and write methods forward to the service. Before that, and after unBindService, those methods do
 * nothing. The constructor also puts the context into a static field of the service.
 */
package com.fenvonor.Modules;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.fenvonor.RollerBleService;

import java.util.List;

public class RollerBleModule extends ReactContextBaseJavaModule {

    private ReactContext reactContext;
    /**
     * Null until the service connection delivers it and reset to null by unBindService; every
     * forwarding method checks it first.
     */
    private RollerBleService.MyBinder binder = null;

    public RollerBleModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // This is a static field on the service, so the service sees the context of the most
        // recently built module.
        RollerBleService.reactContext = reactContext;
    }

    @ReactMethod
    public void bindService(){
        Intent intent = new Intent(reactContext, RollerBleService.class);
        // BIND_AUTO_CREATE starts the service if needed. Binding completes asynchronously, so
        // calls made right after this one find binder still null and are dropped.
        reactContext.bindService(intent, conn,Context.BIND_AUTO_CREATE);
    }
    @ReactMethod
    public void unBindService(){
        // Unbinds only when a binder is held and the service appears in the running-services list;
        // otherwise the call does nothing.
        if(null != reactContext && null != binder && isServiceWorked(RollerBleService.class.getName())){
            reactContext.unbindService(conn);
            binder = null;
        }
    }

    @ReactMethod
    public void connDevice(String deviceId){
        if (null != binder) {
            binder.getService().connDevice(deviceId);
        }
    }

    @ReactMethod
    public void disconnDevice(){
        if (null != binder) {
            binder.getService().disConnDevice();
        }
    }

    @ReactMethod
    public void scanDevice(){
        if (null != binder) {
            binder.getService().scanDevice();
        }
    }

    @ReactMethod
    public void stopScanDevice(){
        if (null != binder){
            binder.getService().stopScan();
        }
    }

    @ReactMethod
    public void writeDevice(ReadableArray writeHT){
        if (null != binder){
            binder.getService().writeDevice(writeHT);
        }
    }
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the service's onBind to return its MyBinder; checkState runs as
            // soon as the binding is in place.
            binder = (RollerBleService.MyBinder) iBinder;
            binder.getService().checkState();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the link to the service is lost; asks the service to drop its device
            // connection.
            binder.getService().disConnDevice();
        }
    };
    @Override
    public String getName() {
        return "RollerBleModule";
    }

    /**
     * 从正在运行的Service列表中来判断服务是否是运行状态
     * @param serviceName Service 的全路径： 包名 + service 的类名
     * @return true 代表正在运行，false 代表服务没有正在运行
     */

    private boolean isServiceWorked(String serviceName) {
        // Only up to 30 running services are listed and compared by full class name, so a service
        // outside that list counts as not running.
        ActivityManager activityManager = (ActivityManager) reactContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = activityManager.getRunningServices(30);
        for (int i = 0; i < myList.size(); i++) {
            if (myList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
