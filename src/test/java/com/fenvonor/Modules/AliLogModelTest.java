/*
 * Checks the Alipay sign-in path: aliAuth as built rejects its promise with a sign error, and
 * getSign's output verifies against a freshly generated RSA key pair for both signature types.
 */
package com.fenvonor.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvonor.JsSide;
import com.fenvonor.Modules.AliLogUtils.OrderInfoUtil2_0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AliLogModelTest {

    @Test
    public void aliAuthWithThePlaceholderKeyIsRejectedUnsigned() {
        JsSide js = new JsSide();
        JsSide.Settled promise = new JsSide.Settled();

        js.call("AliLogModel", "aliAuth", promise);

        // resolved stays false because only resolve sets it.
        assertFalse(promise.resolved);
        assertEquals("4000", promise.code);
        assertEquals("missing sign", promise.message);
    }

    @Test
    public void getSignSignsTheSortedPairsWithTheAlgorithmOfSignType() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // An RSA private key encodes as PKCS#8, the form getSign reads; the standard Base64
        // alphabet is what Android's DEFAULT decoder takes.
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());

        for (boolean rsa2 : new boolean[]{true, false}) {
            // Any ids do; the timestamp is fixed in this map, so signer and verifier see the same
            // one.
            Map<String, String> map = OrderInfoUtil2_0.buildAuthInfoMap("2088000000000000", "2021000000000000", "oriori", rsa2);
            assertEquals(rsa2 ? "RSA2" : "RSA", map.get("sign_type"));
            assertTrue(map.containsKey("timestamp"));

            String sign = OrderInfoUtil2_0.getSign(map, privateKey, rsa2);

            // Rebuilds the signed text independently: pairs sorted by key, raw values, joined by
            // "&".
            StringBuilder sorted = new StringBuilder();
            for (Map.Entry<String, String> pair : new TreeMap<>(map).entrySet()) {
                sorted.append(sorted.length() > 0 ? "&" : "").append(pair.getKey()).append("=").append(pair.getValue());
            }
            Signature verifier = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            verifier.initVerify(keys.getPublic());
            verifier.update(sorted.toString().getBytes("UTF-8"));
            assertTrue(sign.startsWith("sign="));
            // substring(5) drops "sign="; URL-decoding then Base64-decoding gives the raw
            // signature bytes, which verify only if signer and verifier used the same text and
            // digest.
            assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(sign.substring(5), "UTF-8"))));
        }
    }
}
