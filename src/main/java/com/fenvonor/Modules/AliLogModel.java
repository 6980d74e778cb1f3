/*
 * Requests an Alipay authorization code for the JavaScript side and settles the given promise with
 * it. aliAuth builds the authorization parameters through OrderInfoUtil2_0, signs them with the
 * RSA2 key, and hands the signed string to AuthTask.authV2 on the calling thread. It then turns
 * the returned status map into a resolve or a reject.
 */
package com.fenvonor.Modules;

import com.alipay.sdk.app.AuthTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenvonor.Modules.AliLogUtils.OrderInfoUtil2_0;

import java.util.Map;

public class AliLogModel extends ReactContextBaseJavaModule {

    private ReactApplicationContext context = null;

    private static final String APPID = "YOUR_ALIPAY_APPID";
    private static final String PID = "YOUR_ALIPAY_PID";
    private static final String TARGET_ID = "oriori";

    private static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";

    public AliLogModel(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "AliLogModel";
    }

    @ReactMethod
    public void aliAuth(Promise promise){

        // The final true makes OrderInfoUtil2_0 build the map for RSA2, matching the RSA2 key
        // passed to getSign below.
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID, true);

        String auth_info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
        String info = OrderInfoUtil2_0.getSign(authInfoMap, RSA2_PRIVATE, true);

        // The SDK expects the parameter string and the sign parameter joined by one ampersand.
        final String auth_info_str = auth_info + "&" + info;

        AuthTask authTask = new AuthTask(context.getCurrentActivity()); // 传入当前Activity
        Map<String, String> result = authTask.authV2(auth_info_str, true);

        // A missing or empty resultStatus rejects with code -1.
        if (result.get("resultStatus") != null && !result.get("resultStatus").equals("")) {
            if (result.get("resultStatus").equals("9000")) {

                // The result value is an ampersand-separated key=value list, and only the
                // auth_code pair is extracted from it.
                String[] auth_results = result.get("result").split("&");
                String auth_code = null;

                for (String p : auth_results) {
                    // Every pair whose key starts with auth_code is matched, so the last one wins.
                    if (p.startsWith("auth_code")) {
                        auth_code = p.split("=")[1];
                    }
                }
                // Resolves with null when status 9000 came back without an auth_code pair.
                promise.resolve(auth_code);

            } else {
                // Any other status is passed through as the rejection code, with the SDK memo as
                // the message.
                promise.reject(result.get("resultStatus"), result.get("memo"));
            }
        } else {
            promise.reject("-1", "auth fail");
        }

    }

}
