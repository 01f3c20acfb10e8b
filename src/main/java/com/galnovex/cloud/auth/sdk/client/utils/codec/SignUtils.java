/*
 * Builds HS256-signed JWTs that authenticate a client request. The key, the secret, a time rounded
 * down to ten minutes and the query-free URL are hashed into the HMAC key. The URL becomes the
 * subject, the key the issuer, and each non-null request parameter a claim, added in sorted key
 * order. The URI overloads split a URI into that URL and a sorted map of query values, and the
 * overloads without credentials take them from AccessConstants.
 */
package com.galnovex.cloud.auth.sdk.client.utils.codec;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.galnovex.cloud.auth.sdk.client.AccessConstants;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignUtils {

    static final Logger logger = LoggerFactory.getLogger(SignUtils.class);

    /**
     * 生成签名key.
     *
     * @param accessKey    客户端的key.
     * @param accessSecret 用于类似加密算法中的私钥.
     * @param accessTs     传入毫秒格式的时间
     * @param url          请求到某个地址，不包含请求参数
     * @return 返回加密后的字符串
     */
    public static String buildSignKey(String accessKey, String accessSecret, String accessTs, String url) {
        final StringBuilder str = new StringBuilder(accessKey);
        // 过滤url结尾的"/"
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        str.append(accessSecret).append(accessTs).append(url);
        byte[] bytes = DigestUtils.getSha256Digest().digest(str.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.encodeBase64String(bytes);
    }

    /**
     * Rounds the current time down to its ten-minute slot in the default time zone, e.g.
     * 14:37:52.123 becomes 14:30:00.000, and returns its epoch milliseconds, so every call within
     * one slot yields the same timestamp and sign key.
     */
    private static String getAccessTs() {
        DateTime dateTime = DateTime.now();
        // 新建时间默认取整10分钟
        dateTime = dateTime.withMinuteOfHour((dateTime.getMinuteOfHour() / 10) * 10).withSecondOfMinute(0)
                .withMillisOfSecond(0);
        return Long.toString(dateTime.getMillis());
    }

    /**
     * 构建要加密的明文.
     *
     * @param paramMap  请求的参数
     * @param jwtBuilder jwtk 打包
     * @return 传入的 jwtBuilder
     */
    private static JWTCreator.Builder buildMapToSign(Map<String, ?> paramMap, JWTCreator.Builder jwtBuilder) {
        // Copying into a TreeMap sorts the keys so claims are added in a fixed order; a map that
        // already is a TreeMap is used as is, so the removal below also changes the caller's map.
        if (!(paramMap instanceof TreeMap)) {
            paramMap = new TreeMap<>(paramMap);
        }

        // 排除签名
        paramMap.remove("YYCtoken");

        for (Map.Entry<String, ?> e : paramMap.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            String[] items = null;
            // Null values add no claim at all, while null elements inside a collection or array
            // become empty strings.
            if (value == null) {
                continue;
            }

            // 处理集合
            if (value instanceof java.util.Collection) {
                Collection<?> coll = (Collection<?>) value;
                // An empty collection adds no claim; one element becomes a plain string claim and
                // two or more a string array claim, e.g. ["2","3"] gives b=["2","3"] while ["2"]
                // gives b="2".
                if (CollectionUtils.isNotEmpty(coll)) {
                    items = new String[coll.size()];
                    int count = 0;
                    for (Object var : coll) {
                        items[count++] = (null == var ? "" : String.valueOf(var));
                    }
                    if (items.length == 1) {
                        jwtBuilder.withClaim(key, items[0]);
                    } else {
                        jwtBuilder.withArrayClaim(key, items);
                    }
                }
            } else if (value instanceof Object[]) {
                Object[] objs = (Object[]) value;
                if (ArrayUtils.isNotEmpty(objs)) {
                    items = new String[objs.length];
                    int count = 0;
                    for (Object var : objs) {
                        items[count++] = (null == var ? "" : String.valueOf(var));
                    }
                    if (items.length == 1) {
                        jwtBuilder.withClaim(key, items[0]);
                    } else {
                        jwtBuilder.withArrayClaim(key, items);
                    }
                }
            } else {
                jwtBuilder.withClaim(key, (null == value ? "" : String.valueOf(value)));
            }
        }
        return jwtBuilder;
    }

    /**
     * 获取jwt的token.
     *
     * @param accessKey    客户端的key.
     * @param accessSecret 用于类似加密算法中的私钥.
     * @param url          请求到某个地址，不包含请求参数
     * @param reqParams    请求参数
     * @return JWT 密文
     */
    public static String getToken(String accessKey, String accessSecret, String url, Map<String, ?> reqParams) {
        try {
            final String accessTs = getAccessTs();
            String signKey = buildSignKey(accessKey, accessSecret, accessTs, url);

            Map<String, Object> headMap = new HashMap<>();
            headMap.put("alg", "HS256");
            headMap.put("typ", "JWT");

            JWTCreator.Builder builder = JWT.create();
            // 签发日期
            Date signDate = new Date(Long.valueOf(accessTs));
            builder.withIssuedAt(signDate);
            // 签名过期日期
            builder.withExpiresAt(signDate);
            // 对象签发
            builder.withIssuer(accessKey);
            // 签发的主题(url)
            builder.withSubject(url);

            // 签发内容签名
            builder = buildMapToSign(reqParams, builder);

            // The HMAC key is the Base64 sign key string, so verifying the token needs the same
            // key, secret, time slot and URL.
            return builder.withHeader(headMap).sign(Algorithm.HMAC256(signKey));
        } catch (Exception e) {
            // Any failure while building or signing is logged and rethrown wrapped in a
            // RuntimeException.
            logger.error("", e);
            throw new RuntimeException(e);
        }
    }

    public static String getToken(String accessKey, String accessSecret, URI uri) {
        String url = getDomainByURI(uri);
        // 重建url，去掉scheme与host之间的用户信息
        url = uri.getScheme() + "://" + uri.getHost() + StringUtils.substringAfter(url, uri.getHost());
        Map<String, List<String>> reqParams = getReqParamByUriQuerys(uri, null, null);
        return getToken(accessKey, accessSecret, url, reqParams);
    }

    /**
     * 根据URI获取token.
     *
     * @param accessKey    客户端的key.
     * @param accessSecret 用于类似加密算法中的私钥.
     * @param uri          请求地址
     * @param querys       请求参数串
     * @return JWT 密文
     */
    public static String getToken(String accessKey, String accessSecret, URI uri, List<String> querys) {
        // Unlike the three-argument URI overload, the URL here keeps any user info, since it is
        // taken straight from getDomainByURI.
        Map<String, List<String>> reqParams = getReqParamByUriQuerys(uri, querys, null);
        String url = getDomainByURI(uri);
        return getToken(accessKey, accessSecret, url, reqParams);
    }

    /**
     * 根据URI获取去掉参数的url.
     *
     * @param uri 对象
     * @return String
     */
    public static String getDomainByURI(URI uri) {
        // Everything from the first '?' on is cut; a URI without one is returned whole.
        String url = uri.toString();
        // url中存在?参数
        if (-1 != url.indexOf("?")) {
            // 去除?后面的参数
            url = url.substring(0, url.indexOf("?"));
        }
        return url;
    }

    /**
     * 获取参数.
     *
     * @param uri       uri对象
     * @param querys    字符串参数列表
     * @param reqParams 没有传递则自己创建
     * @return Map<String, List<String>>
     */
    public static Map<String, List<String>> getReqParamByUriQuerys(URI uri, List<String> querys,
                                                                   Map<String, List<String>> reqParams) {
        if (null == reqParams) {
            // 参数按key排序
            reqParams = new TreeMap<>();
        }
        if (null == querys) {
            querys = new ArrayList<>();
        }

        //解析URL中的属性
        querys.add(0, uri.getQuery());

        for (String query : querys) {
            if (StringUtils.isNotBlank(query)) {
                String[] kvStrs = query.split("&");
                for (String kvStr : kvStrs) {
                    if (StringUtils.isNotBlank(kvStr)) {
                        // Each pair splits on '=': kv[0] is the key and kv[1] the value, with a
                        // pair such as "flag" mapping to null; repeated keys collect all values in
                        // order, e.g. "a=1&a=2" gives a=["1","2"].
                        String[] kv = kvStr.split("=");
                        String key = kv[0];
                        String val = kv.length > 1 ? kv[1] : null;
                        if (reqParams.containsKey(key)) {
                            reqParams.get(key).add(val);
                        } else {
                            ArrayList<String> values = new ArrayList<>();
                            values.add(val);
                            reqParams.put(key, values);
                        }
                    }
                }
            }
        }
        return reqParams;
    }

    /**
     * 获取 JWT 密文.
     *
     * @param url       String,不包含请求参数
     * @param reqParams Map<String, Object>
     * @return JWT密文
     */
    public static String getToken(String url, Map<String, Object> reqParams) {
        // Uses the credentials loaded by AccessConstants, which are null when no source supplied
        // them.
        return getToken(AccessConstants.ACCESS_KEY, AccessConstants.ACCESS_SECRET, url, reqParams);
    }

    /**
     * Get Token.
     *
     * @param uri       URI
     * @param querys    List<String>
     * @return String
     */
    public static String getToken(URI uri, List<String> querys) {
        return getToken(AccessConstants.ACCESS_KEY, AccessConstants.ACCESS_SECRET, uri, querys);
    }
}
