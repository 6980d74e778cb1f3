/*
 * Stand-in for Alipay's AuthTask (Alipay's SDK and app are a sign-in service, not rebuilt here).
 * authV2 reads the request's pairs as Alipay's app would: a request with no app_id, no target_id
 * or an empty sign answers resultStatus "4000" with a memo naming what is missing; a complete
 * signed request answers "9000" with an auth_code derived from that request.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> request = new HashMap<>();
        for (String pair : authInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, String> result = new HashMap<>();
        for (String key : new String[]{"app_id", "target_id", "sign"}) {
            String value = request.get(key);
            if (value == null || value.isEmpty()) {
                result.put("resultStatus", "4000");
                result.put("memo", "missing " + key);
                return result;
            }
        }
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code="
                + Integer.toHexString(authInfo.hashCode()));
        return result;
    }
}
