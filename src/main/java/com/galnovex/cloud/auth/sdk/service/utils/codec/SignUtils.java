/*
 * Signs request parameters by turning them into one key-sorted string and taking HMAC-SHA256 of
 * it. buildMapToSign drops the three signing parameters and escapes keys and values, and getToken
 * keys HMAC-SHA256 with signKey over that string and returns Base64. Sorting and escaping make the
 * string depend only on the parameters, not on the map's iteration order.
 */
package com.galnovex.cloud.auth.sdk.service.utils.codec;

import com.galnovex.cloud.auth.sdk.service.Constants;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class SignUtils {
	public static String buildMapToSign(Map<String, ?> paramMap) {
		// A TreeMap argument keeps its own ordering and is changed by the removals below. Any
		// other map is copied into a TreeMap sorted by key, and a null map throws.
		if (!(paramMap instanceof TreeMap)) {
			paramMap = new TreeMap<>(paramMap);
		}
		// The entries named by ACCESS_KEY_NAME, ACCESS_TS_NAME and TOKEN_NAME never enter the
		// signed string.
		paramMap.remove(Constants.ACCESS_KEY_NAME);
		paramMap.remove(Constants.ACCESS_TS_NAME);
		paramMap.remove(Constants.TOKEN_NAME);
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, ?> e : paramMap.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// '=' in a key becomes %3D, so a key cannot read as a key and value pair.
			String key = escape(e.getKey()).replace("=", "%3D");
			Object value = e.getValue();
			if (value == null) {
				continue;
			}
			// Each element repeats the key, e.g. {a: "x", b: [1, 2]} gives "a=x&b=1&b=2". An empty
			// collection or array gives the bare key "b".
			if (value instanceof Collection) {
				Collection<?> coll = (Collection<?>) value;
				if (CollectionUtils.isEmpty(coll)) {
					builder.append(key);
				} else {
					for (Object var : coll) {
						builder.append(key).append("=").append(escape(String.valueOf(var))).append('&');
					}
					// Drops the '&' left after the last element.
					builder.setLength(builder.length() - 1);
				}
			} else if (value instanceof Object[]) {
				Object[] objs = (Object[]) value;
				if (ArrayUtils.isEmpty(objs)) {
					builder.append(key);
				} else {
					for (Object var : objs) {
						builder.append(key).append("=").append(escape(String.valueOf(var))).append('&');
					}
					builder.setLength(builder.length() - 1);
				}
			} else {
				builder.append(key).append("=").append(escape(String.valueOf(value)));
			}
		}
		return builder.toString();
	}

	/** '%' and '&' of a key or value as %25 and %26, so that no value reads as more parameters. */
	private static String escape(String s) {
		// '%' is replaced first, so the %26 made for '&' does not become %2526.
		return s.replace("%", "%25").replace("&", "%26");
	}

	public static String getToken(String signKey, Map<String, ?> reqParams) {
		String paramToSign = buildMapToSign(reqParams);
		byte[] bytes = HmacUtils.hmacSha256(signKey, paramToSign);
		return Base64.encodeBase64String(bytes);
	}
}
