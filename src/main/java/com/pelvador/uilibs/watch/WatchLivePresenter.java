/*
 * Signs request parameters: the secret wraps the key-sorted pairs, and the MD5 of that text is
 * added as sign to a copy of the map.
 */
package com.pelvador.uilibs.watch;

import com.zhixueyun.commonlib.GlobalConstants;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class WatchLivePresenter {

    /**
     * The params plus "sign": the MD5 (lower-case hex) of the secret, each key and value in key
     * order, and the secret again.
     */
    public static HashMap<String, String> getParam(HashMap<String, String> params) {
        String secret = GlobalConstants.VH_CHANGE_INFO_SECRECTKEY;
        StringBuilder text = new StringBuilder(secret);
        // TreeMap orders the keys so the text is the same whatever the HashMap order; {b=2, a=1}
        // gives secret + "a1b2" + secret.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append(e.getValue());
        }
        text.append(secret);
        HashMap<String, String> signed = new HashMap<>(params);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros BigInteger drops, so sign is always 32 hex
            // characters.
            signed.put("sign", String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return signed;
    }
}
