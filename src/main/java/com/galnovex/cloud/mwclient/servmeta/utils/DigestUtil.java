/*
 * Computes message digests for metadata requests: SHA-256 as lowercase hex, an HMAC keyed with the
 * application's access secret as Base64, and MD5 as uppercase hex, and also checks the status in a
 * JSON response. Each digest method returns null for blank input. ALG_MAP caches algorithm objects
 * by name; the cached SHA-256 digest is shared and locked for each use, while every HMAC call
 * builds its own Mac.
 */
package com.galnovex.cloud.mwclient.servmeta.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;

import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DigestUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(DigestUtil.class);
	/**
	 * Keyed by algorithm name: it holds a MessageDigest under SHA-256 and a KeyGenerator under the
	 * HMAC algorithm name.
	 */
	private static final Map<String,Object> ALG_MAP = new ConcurrentHashMap<String, Object>();

    private static final String HMAC256_ALG = "HmacSHA256";

    private static final String SHA256_ALG = "SHA-256";

	/**
     * 用jdk自带的SHA-256算法来解析
     * @param encryptMsg
     * @return Hex.encodeHexString(hash)
     */
    public static String getSHA256Digest(String encryptMsg) {
		MessageDigest messageDigest = null;
		String encdeStr = "";
		try {
			if (StringUtils.isBlank(encryptMsg)) {
				LOGGER.error("getSHA256Digest method param is null or empty.");
				return null;
			}
			// Two threads racing here may each create a digest; the map keeps the last one put,
			// and each thread locks the instance it holds, so no instance is used by two threads
			// at once.
			if (ALG_MAP.get(SHA256_ALG) == null) {
				messageDigest = MessageDigest.getInstance(SHA256_ALG);
				ALG_MAP.put(SHA256_ALG, messageDigest);
			} else {
				messageDigest = (MessageDigest) ALG_MAP.get(SHA256_ALG);
			}
			byte[] hash;
			// The cached digest is shared by all threads, so one digest runs at a time.
			synchronized (messageDigest) {
				hash = messageDigest.digest(encryptMsg.getBytes("UTF-8"));
			}
            // SHA-256 gives 32 bytes, so the hex string has 64 characters; an algorithm or
            // encoding failure returns the empty string instead of null.
            encdeStr = Hex.encodeHexString(hash);
		} catch (NoSuchAlgorithmException e) {
    		LOGGER.error(e.getMessage(), e);
    	} catch (UnsupportedEncodingException e) {
    		LOGGER.error(e.getMessage(), e);
    	}
    	return encdeStr;
	}

    /**
     * 进行hmac256摘要。
     * @param encryptMsg
     * @return 通过持有的密钥进行HMAC_SHA256摘要，Base64结果后返回。The key is the application's access secret.
     */
    public static String getHMAC256Digest(String encryptMsg) {
    	String digest =null;
    	try{
    		if(StringUtils.isBlank(encryptMsg)){
    			LOGGER.error("getHMAC256Digest method param is null or empty.");
    			return null;
    		}


            // A non-blank algorithm system property replaces HmacSHA256 as the MAC algorithm.
            String algName = System.getProperty("algorithm");
            if (StringUtils.isBlank(algName)) {
                algName = HMAC256_ALG;            //默认校验算法
            }
            // The message and the key both use the platform default charset, while the SHA-256 and
            // MD5 methods use UTF-8.
            byte[] srcData = encryptMsg.getBytes();
            final String algorithm = algName;
            KeyGenerator keyGenerator = (KeyGenerator) ALG_MAP.get(algorithm);
            byte[] key = AppRuntimeEnvironment.getAccessSecret().getBytes();
            if (keyGenerator == null) {
                keyGenerator = KeyGenerator.getInstance(algorithm);
				ALG_MAP.put(algorithm, keyGenerator);
			}
            SecretKey secretKey = new SecretKeySpec(key, algorithm);
        	// Each call creates its own Mac; HmacSHA256 output is 32 bytes, which Base64-encodes
        	// to 44 characters. Any failure, including a null access secret, is logged and returns
        	// null.
        	Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
        	byte[] data = mac.doFinal(srcData);
            digest = Base64.encodeBase64String(data);
    	}catch(Exception e){
    		LOGGER.error(e.getMessage(), e);
    	}
    	return digest;
    }

    public static String getMd5Digest(String encryptMsg){
    	String digest =null;
    	try{
    		if(StringUtils.isBlank(encryptMsg)){
    			LOGGER.error("getMd5Digest method param is null or empty.");
    			return null;
    		}
    		// MD5 wraps any failure in a RuntimeException, which this catch turns into a logged
    		// null.
    		digest =MD5(encryptMsg);
    	}catch(Exception e){
    		LOGGER.error(e.getMessage(), e);
    	}
    	return digest;
    }
    
    private static String MD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("utf-8"));
            return toHex(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {

        final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte yields two characters, high nibble first, and the mask undoes sign
            // extension: byte 0xAF (-81) shifts to -6 and masks to 10, giving A, then its low
            // nibble 15 gives F.
            ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return ret.toString();
    }
    
    public static boolean parseRetContent(String respContent){
		if(StringUtils.isBlank(respContent)){
			LOGGER.error("respContent is empty.");
			return false;
		}
		try{
			JSONObject parseJSON = JSONObject.fromObject(respContent);
	        String status = null;
	        String errMsg = null;
	        // The key is read as spelled, stauts; the result is true only when its value is the
	        // string 200, and a missing key leaves status null, which returns false.
	        if (parseJSON.containsKey("stauts")) {
	            status = parseJSON.getString("stauts");
	        }
	        if (parseJSON.containsKey("errMsg")) {
	            errMsg = parseJSON.getString("errMsg");
	        }
	        if ("200".equals(status)) {
	        	return true;
	        } else {
	            LOGGER.error("invoke remote service return stauts {},errmsg {}", status, errMsg);
	        	return false;
	        }	
		}catch (Exception e) {
			LOGGER.error("{} is not a good json String.", respContent);
			return false;
		}
    }
}
