/*
 * Builds auth0 JWT verifiers for HMAC-SHA algorithms and adds the request parameters to them as
 * required claim values. getVerification turns an algorithm name and secret into a Verification.
 * verifyWithClaims then adds one claim check per non-empty parameter to that same object. The
 * parameter named by SignVerifyUtil.TOKEN_NAME is left out of the claims.
 */
package com.galnovex.cloud.utils.sign;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Verification;
import com.galnovex.cloud.utils.CollectionUtils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IrisSignUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(IrisSignUtils.class);

    /*
     * 构造签名算法
     */
    private static Algorithm getAlgorithm(String algName, String signKey)
            throws IllegalArgumentException, UnsupportedEncodingException {
        Algorithm algorithm = null;
        // Names are matched case-insensitively, so "hs256" and "HmacSHA256" both select HMAC256. A
        // null algName throws NullPointerException.
        if (algName.equalsIgnoreCase("HS256") || algName.equalsIgnoreCase("HMACSHA256")) {
            algorithm = Algorithm.HMAC256(signKey);
        } else if (algName.equalsIgnoreCase("HS384") || algName.equalsIgnoreCase("HMACSHA384")) {
            algorithm = Algorithm.HMAC384(signKey);
        } else if (algName.equalsIgnoreCase("HS512") || algName.equalsIgnoreCase("HMACSHA512")) {
            algorithm = Algorithm.HMAC512(signKey);
        } else {
            // This is not an IllegalArgumentException, so getVerification does not catch it and it
            // reaches the caller.
            throw new RuntimeException("This algorithm is not currently supported: " + algName);
        }
        return algorithm;
    }

    public static Verification getVerification(String algorithm, String signKey) {
        Verification verification = null;
        // If either exception is caught, it is only logged, and null is returned instead of a
        // verifier.
        try {
            verification = JWT.require(getAlgorithm(algorithm, signKey));
        } catch (IllegalArgumentException e) {
            LOGGER.error(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e.getMessage());
        }
        return verification;
    }

    @SuppressWarnings("unchecked")
    public static Verification verifyWithClaims(Verification verification, Map<String, ?> reqParams) {
        // Copying sorts the claims by key and keeps the removal below off the caller's map. A
        // TreeMap argument is used as is, so its token entry is removed.
        if (!(reqParams instanceof TreeMap)){
            reqParams = new TreeMap<>(reqParams);
        }
        reqParams.remove(SignVerifyUtil.TOKEN_NAME);
        for(Map.Entry<String, ?> e : reqParams.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            String[] items = null;
            // Null values and empty collections or arrays add no claim at all.
            if (value != null) {
                if (value instanceof Collection) {
                    Collection<?> coll = (Collection<?>)value;
                    if (CollectionUtils.isNotEmpty(coll)) {
                        items = new String[coll.size()];
                        int count = 0;
                        for (Object item : coll) {
                            // Null elements become empty strings, and every other element is
                            // converted with String.valueOf.
                            items[count++] = null == item ? "" : String.valueOf(item);
                        }
                        // A one-element list becomes a plain string claim: ["a"] requires "a",
                        // while ["a","b"] requires an array claim.
                        if (items.length == 1) {
                            verification.withClaim(key, items[0]);
                        } else {
                            verification.withArrayClaim(key, items);
                        }
                    }
                } else if (value instanceof Object[]){
                    // Only reference arrays match here; a primitive array such as int[] goes to
                    // the last branch.
                    Object[] objs = (Object[])value;
                    if (ArrayUtils.isNotEmpty(objs)){
                        items = new String[objs.length];
                        int count = 0;
                        for (Object item : objs) {
                            items[count++] = null == item ? "" : String.valueOf(item);
                        }
                        if (items.length == 1) {
                            verification.withClaim(key, items[0]);
                        } else {
                            verification.withArrayClaim(key, items);
                        }
                    }
                } else {
                    verification.withClaim(key, null == value ? "" : String.valueOf(value));
                }
            }
        }

        // This is the same object that was passed in, with the claims added to it.
        return verification;
    }

}
