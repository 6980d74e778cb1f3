/*
 * Turns a map of Alipay sign-in parameters into the two strings a request needs: buildOrderParam
 * joins the pairs in the map's own order with URL-encoded values, and getSign signs the same pairs
 * sorted by key, values left raw, with an RSA private key and returns the signature as one
 * URL-encoded pair. Both go through joinPairs, which differs only in whether values pass through
 * encode. Nothing is kept between calls.
 */
package com.fenvonor.Modules.AliLogUtils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds and signs the auth-info string that Alipay's app sign-in (AuthTask.authV2) takes.
 */
public class OrderInfoUtil2_0 {

    /**
     * The auth-info parameters of Alipay's app sign-in, stamped with the time they were built.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id, boolean rsa2) {
        // A HashMap has no fixed iteration order, so buildOrderParam's pair order can vary, while
        // getSign sorts its own copy.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("app_id", app_id);
        keyValues.put("pid", pid);
        keyValues.put("target_id", target_id);
        // Fixed values of the sign-in API.
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("auth_type", "AUTHACCOUNT");
        // Pass the same rsa2 to getSign so the declared type matches the digest actually used.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Local time in the default time zone, to the second; a map reused later keeps this stamp.
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return keyValues;
    }

    /**
     * key=value pairs, values URL-encoded, joined by "&".
     */
    public static String buildOrderParam(Map<String, String> map) {
        return joinPairs(map, true);
    }

    /**
     * "sign=" and the URL-encoded signature of the pairs sorted by key, values not encoded.
     * A key that cannot sign gives an empty signature.
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        // Copying into a TreeMap sorts by key without changing the caller's map.
        String content = joinPairs(new TreeMap<String, String>(map), false);

        String sign = "";
        try {
            // rsaKey must be the Base64 of a PKCS#8-encoded RSA private key.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps line breaks out of the value.
            sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64 output can contain +, / and =, which encode turns into %2B, %2F and %3D so the
        // signature stays one query value.
        return "sign=" + encode(sign);
    }

    private static String joinPairs(Map<String, String> map, boolean encodeValues) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // An "&" goes before every pair but the first; an empty map gives an empty string.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(encodeValues ? encode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // Form encoding: a space becomes "+" and a colon "%3A", as in the timestamp.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
