/*
 * Verifies signed JWT tokens on servlet requests. Settings are loaded once by init when the class
 * loads. verifyToken reads the token and checks that its issued-at time falls on a ten-minute
 * boundary. It then gets a sign key for the issuer, timestamp and URL, either from a local cache
 * or by posting to the access-center endpoint through reqSignKey. That key, the token's algorithm
 * and the request parameters build a verifier; on success a SignVerifyContext is bound to the
 * current thread for the caller, otherwise the thread context is removed.
 */
package com.galnovex.cloud.utils.sign;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.utils.sign.ctx.SignVerifyContext;
import com.galnovex.cloud.utils.sign.ctx.SignVerifyThreadContextHolder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>签名验证工具</p>
 */
public class SignVerifyUtil {
    /**
     * Names under which the token is read (header first, then parameter) and under which the
     * access key, timestamp and URL are posted to the access center.
     */
    public static String TOKEN_NAME = "YYCtoken";
    public static String TOKEN_NAME_PRIMARY = "_yyc_token";
    public static String ACCESS_KEY_NAME = "YYCaccessKey";
    public static String ACCESS_TS_NAME = "YYCaccessTs";
    public static String ACCESS_URL_NAME = "YYCaccessUrl";

    /**
     * Defaults for init; each is replaced by the metainfo entry of the same name when that entry
     * is present.
     */
    private static String accesscenter_sign_url = "http://developer.example/accesscenter/api/v1/access/signkey";
    private static String max_time_error = "86400";
    private static String cache_enable = "false";
    private static final String HTTPS = "https";
    private static final String HTTP = "http";
    private static final String X_FORWARDED_PROTO = "X-Forwarded-Proto";
    private static final Logger LOGGER = LoggerFactory.getLogger(SignVerifyUtil.class);
    private static final Gson GSON = new Gson();
    /**
     * Holds up to 10000 entries; an entry expires 50 minutes after its last read or write, so a
     * key that keeps being used stays cached.
     */
    private static final Cache<String, String> SIGN_KEY_CACHES = CacheBuilder.newBuilder().maximumSize(10000).expireAfterAccess(50, TimeUnit.MINUTES).build();//自动过期
    private static String ACCESS_CENTER_SIGN_URL;
    /**
     * Overwritten by init, whose default text is false, so caching is off unless cache_enable is
     * configured as true.
     */
    private static boolean CACHE_ENABLE = true;
    private static Long MAX_TIME_ERROR = 24 * 3600L;//超时时间设置为一天
    /**
     * Stays null when exclude_url_prefix is absent or holds only blank entries.
     */
    private static Set<String> EXCLUDE_URLS_PREFIX;

    static {
        // Because init runs here, a configuration error it throws makes class initialization
        // itself fail.
        init();
    }

    /**
     * Public, so it can be called again to reload settings; prefixes from an earlier call are kept
     * and new ones are added to them.
     */
    public static void init() {
        ACCESS_CENTER_SIGN_URL = AppRuntimeEnvironment.getMetainfo("accesscenter_sign_url", accesscenter_sign_url);
        CACHE_ENABLE = Boolean.parseBoolean(AppRuntimeEnvironment.getMetainfo("cache_enable", cache_enable));
        String maxTimeError = AppRuntimeEnvironment.getMetainfo("max_time_error", max_time_error);
        String excludeUrlPrefix = AppRuntimeEnvironment.getMetainfo("exclude_url_prefix");
        if (StringUtils.isNotBlank(excludeUrlPrefix)) {
            String[] prefixArr = excludeUrlPrefix.split(",");
            for (String prefix : prefixArr) {
                if (StringUtils.isNotBlank(prefix)) {
                    if (null == EXCLUDE_URLS_PREFIX) {
                        EXCLUDE_URLS_PREFIX = new HashSet<>();
                    }
                    // Each prefix is trimmed and ends with exactly one added slash, e.g. ' /api '
                    // becomes '/api/' while '/api/' is kept as is.
                    prefix = prefix.trim().endsWith("/") ? prefix.trim() : prefix.trim() + "/";
                    EXCLUDE_URLS_PREFIX.add(prefix);
                }
            }
        }

        if (StringUtils.isBlank(ACCESS_CENTER_SIGN_URL)) {
            String err = "认证中心地址为空, 请配置Filter初始化参数:accesscenter_sign_url.";
            LOGGER.error(err);
            throw new RuntimeException(err);
        }
        // Non-numeric, zero or signed values keep the 86400-second default; a numeric value of 600
        // or below aborts startup, e.g. 600 throws while 601 is accepted.
        if (NumberUtils.isDigits(maxTimeError) && Long.parseLong(maxTimeError) > 0) {
            MAX_TIME_ERROR = Long.parseLong(maxTimeError);
            if (MAX_TIME_ERROR <= 600) {
                String err = "允许时间误差不得小于10分钟, 请重新配置后运行.";
                LOGGER.error(err);
                throw new RuntimeException(err);
            }
        } else {
            LOGGER.info("未配置最大允许时间误差(max_time_error(以秒为单位)), 使用默认值(24小时)");
        }
        LOGGER.info("初始化{}, 认证中心地址:{}, 最大允许时间误差(秒):{}", SignVerifyUtil.class.getName(), ACCESS_CENTER_SIGN_URL, MAX_TIME_ERROR);
    }

    /**
     * Returns true only when a token is present, its issue time is on a ten-minute boundary, a
     * sign key is obtained and the JWT verifies against it; any exception, such as a malformed
     * token or a missing issued-at claim, is logged and yields false.
     */
    public static boolean verifyToken(HttpServletRequest req) throws IOException {
        //下面这句代码使用了多遍，限本次生效
        String url = req.getRequestURL().toString();
        boolean verified = false;
        try {
            //HEADER优先, 兼容提供其他组件使用parameter传递token
            String clientToken = StringUtils.defaultString(req.getHeader(TOKEN_NAME), req.getParameter(TOKEN_NAME));
            if (null == clientToken) {
                // The _yyc_token name is tried only when YYCtoken is absent from both header and
                // parameters.
                clientToken = StringUtils.defaultString(req.getHeader(TOKEN_NAME_PRIMARY), req.getParameter(TOKEN_NAME_PRIMARY));
            }
            // 判断是否有参数token，如果没有，直接返回false
            if (null == clientToken) {
                String err = "Parameter 'token' is null, add it using auth-sdk-client.";
                LOGGER.error("{}", err);
                return false;
            }
            // decode only parses the token; the signature is checked later by verifier.verify.
            DecodedJWT jwt = JWT.decode(clientToken);
            // validateAccessTs returns null rather than false on failure, and isNotTrue rejects
            // that null too.
            if (BooleanUtils.isNotTrue(validateAccessTs(jwt.getIssuedAt().getTime()))) {
                return false;
            }
            String accessTs = Long.toString(jwt.getIssuedAt().getTime());
            String accessKey = jwt.getIssuer();
            String cacheSignKeyProviderId = null;
            LOGGER.info("verify using accessKey:{}, accessTs:{}, url:{}", accessKey, accessTs, url);
            if (CACHE_ENABLE) {
                LOGGER.info("get info from local cache start.");
                // Returns signKey, providerId and userCode joined by single spaces, or null on a
                // miss.
                cacheSignKeyProviderId = getCacheSignKey(accessKey, accessTs, url);
                LOGGER.info("ProviderId from local cache found: {}.", null != cacheSignKeyProviderId);
            }
            String signKey = null;
            String providerId = null;
            String userCode = null;
            //缓存命中时直接使用缓存中的检验串
            if(null != cacheSignKeyProviderId) {
                // The three fields are read back by position, in the order setCacheSignKey writes
                // them.
                String[] arr = cacheSignKeyProviderId.split(" ");
                signKey = arr[0];
                providerId = arr[1];
                userCode = arr[2];
            }else{
                //从认证中心的服务端通过accessKey, accessTs, url获取
                Response signKeyRet = reqSignKey(accessKey, accessTs, url);
                if(200 != signKeyRet.code()){
                    String errMsg = "请求认证中心错误, 错误信息为:" + signKeyRet.body().string();
                    LOGGER.error(errMsg);
                    return false;
                }
                // Status must equal the text true; any other value leaves signKey null, so the
                // method returns false further down.
                Map<String, String> signKeyData = GSON.fromJson(signKeyRet.body().string(), Map.class);
                LOGGER.info("请求认证中心的signKeyData：status={}, providerId={}.", signKeyData.get("status"), signKeyData.get("providerId"));
                //返回状态为true时才获取检验串
                if(Boolean.TRUE.toString().equals(signKeyData.get("status"))){
                    //获取到检验串放入缓存，下条相同验证不再走远程
                    signKey = signKeyData.get("data");
                    providerId = signKeyData.get("providerId");
                    userCode = signKeyData.get("userCode");
                    // Written even when CACHE_ENABLE is false, although it is then never read; a
                    // null field is stored as the text null.
                    setCacheSignKey(accessKey, accessTs, url, signKey, providerId, userCode);
                }
            }
            if(null != signKey) {
                // 用SignKey验证token
                LOGGER.info("accessKey: " +accessKey+  " accessTs: "  + accessTs +" url:" + url + " reqParams: " + GSON.toJson(req.getParameterMap()));
                // The algorithm comes from the token's own header and is combined with the fetched
                // key.
                Verification verification = IrisSignUtils.getVerification(jwt.getAlgorithm(), signKey);
                verification.withIssuer(accessKey);
                verification.withSubject(url);
                // Both leeways are in seconds; with the default 86400, an issued-at or expiry time
                // up to a day away from the current time is accepted.
                verification.acceptIssuedAt(MAX_TIME_ERROR);
                verification.acceptExpiresAt(MAX_TIME_ERROR);

                IrisSignUtils.verifyWithClaims(verification, req.getParameterMap());
                JWTVerifier verifier = verification.build();
                try {
                    // The context is built before verify but installed only after verify passes,
                    // so a rejected token never leaves it on the thread.
                    SignVerifyContext svc = new SignVerifyContext(accessKey, providerId, accessTs, userCode);
                    verifier.verify(clientToken);
                    SignVerifyThreadContextHolder.init(svc);
                    verified = true;
                } catch (JWTVerificationException e1) {
                    String err = "token is invalid, details: " + ExceptionUtils.getStackTrace(e1);
                    LOGGER.error("{}", err);
                    verified = false;
                }
                return verified;
            }
            return false;
        } catch (Exception e) {
            LOGGER.error("验证token异常：", e);
            return false;
        } finally {
            // a verified request's context stays for the caller to read; any other clears the thread's
            if (!verified) {
                SignVerifyThreadContextHolder.remove();
            }
        }
    }

    /**
     * 时间戳须为整十分钟，否则返回null
     */
    private static Boolean validateAccessTs(Long accessTs) throws IOException {
        // Uses fields of the default time zone; e.g. 10:20:00.000 passes, while 10:25:00.000 and
        // 10:20:00.001 fail.
        DateTime dateTime = new DateTime(accessTs);
        return dateTime.getSecondOfMinute() == 0 && dateTime.getMillisOfSecond() == 0 && dateTime.getMinuteOfHour() % 10 == 0 ? true : null;
    }


    /**
     * 获取本地缓存的签名信息
     */
    private static String getCacheSignKey(String accessKey, String accessTs, String url) {
        // Key is the plain concatenation of the three values with no separator, matching
        // setCacheSignKey.
        return SIGN_KEY_CACHES.getIfPresent(new StringBuilder(accessKey).append(accessTs).append(url).toString());
    }

    /**
     * 从认证中心请求signKey接口
     */
    private static Response reqSignKey(String accessKey, String accessTs, String url) {
        if (StringUtils.isBlank(accessKey) || StringUtils.isBlank(accessTs) || StringUtils.isBlank(url)) {
            // Blank inputs skip the network call.
            return new Response.Builder().code(400).message("请求参数不能为空.").build();
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        RequestBody requestBody = new FormBody.Builder()
                .add(ACCESS_KEY_NAME, accessKey).add(ACCESS_URL_NAME, url).add(ACCESS_TS_NAME, accessTs)
                .build();
        Request request = new Request.Builder()
                .url(ACCESS_CENTER_SIGN_URL)
                .post(requestBody)
                .build();
        // Uses the shared client from PostMan, and execute blocks until the response arrives.
        Call call = PostMan.getInstance().newCall(request);
        Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            LOGGER.error("获取signkey异常", e);
        }
        // Null when the call threw IOException.
        return response;
    }


    /**
     * 缓存签名信息
     */
    private static void setCacheSignKey(String accessKey, String accessTs, String url, String signKey, String providerId, String userCode) {
        // The value format must stay in step with the split in verifyToken.
        SIGN_KEY_CACHES.put(new StringBuilder(accessKey).append(accessTs).append(url).toString(), signKey + " " + providerId + " " + userCode);
    }

}
