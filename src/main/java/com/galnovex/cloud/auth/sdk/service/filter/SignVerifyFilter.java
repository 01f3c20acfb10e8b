/*
 * Servlet filter that admits a request only when its client token equals one computed from a sign
 * key and the request parameters. The sign key is looked up by access key, access timestamp and
 * request URL. It comes first from a shared in-memory cache, and otherwise from a form POST to the
 * configured access-center address; a fresh key that verifies is then cached. The provider id tied
 * to the key sits in a thread-local only while the rest of the chain runs, so getProviderId
 * returns it only during that call.
 */
package com.galnovex.cloud.auth.sdk.service.filter;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.galnovex.cloud.auth.sdk.service.Constants;
import com.galnovex.cloud.auth.sdk.service.utils.codec.SignUtils;
import com.galnovex.cloud.auth.sdk.service.utils.http.HttpClient4Utils;
import com.galnovex.cloud.auth.sdk.service.utils.http.HttpResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignVerifyFilter implements Filter {
	private static final Logger LOGGER = LoggerFactory.getLogger(SignVerifyFilter.class);

	/**
	 * Set just before chain.doFilter and removed in doFilter's finally block, so it holds a value
	 * only while downstream code runs on this thread.
	 */
	private static final ThreadLocal<String> ThreadLocalProviderId = new ThreadLocal<String>();
	private static final Gson GSON = new Gson();
	/**
	 * Key is access key, timestamp and URL joined together; value is the sign key, a space, then
	 * the provider id, which may be empty. Entries are dropped after 50 minutes without access or
	 * once 10,000 is exceeded.
	 */
	private static final Cache<String, String> SIGN_KEY_CACHES = CacheBuilder.newBuilder().maximumSize(10000).expireAfterAccess(50, TimeUnit.MINUTES).build();
	private static String ACCESS_CENTER_SIGN_URL;
	/**
	 * Allowed distance in ms between the access timestamp and server time, 86,400,000 (24 h) by
	 * default; like the other statics it is shared by every instance and overwritten by init.
	 */
	private static Long MAX_TIME_ERROR = 24 * 60 * 60 * 1000L;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		ACCESS_CENTER_SIGN_URL = filterConfig.getInitParameter("accesscenter_sign_url");
		if (StringUtils.isBlank(ACCESS_CENTER_SIGN_URL)) {
			String err = "认证中心地址为空, 请配置Filter初始化参数:accesscenter_sign_url.";
			LOGGER.error(err);
			throw new RuntimeException(err);
		}
		String maxTimeError = filterConfig.getInitParameter("max_time_error");
		// A missing, non-numeric or non-positive value keeps the default, while a value of 600,000
		// (ten minutes) or less aborts startup, so 600001 is the smallest accepted.
		if (!NumberUtils.isDigits(maxTimeError) || Long.parseLong(maxTimeError) <= 0) {
			LOGGER.info("未配置最大允许时间误差(max_time_error), 使用默认值(24小时)");
		} else {
			MAX_TIME_ERROR = Long.parseLong(maxTimeError);
			if (MAX_TIME_ERROR <= 10 * 60 * 1000L) {
				String err = "允许时间误差不得小于10分钟, 请重新配置后运行.";
				LOGGER.error(err);
				throw new RuntimeException(err);
			}
		}
		LOGGER.info("初始化{}, 认证中心地址:{}, 最大允许时间误差(ms):{}", getClass().getName(), ACCESS_CENTER_SIGN_URL, MAX_TIME_ERROR);
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		try {
			req.setCharacterEncoding(StandardCharsets.UTF_8.name());
			resp.setCharacterEncoding(StandardCharsets.UTF_8.name());

			// Each credential is read from a header first, falling back to a request parameter of
			// the same name.
			String accessKey = StringUtils.defaultString(req.getHeader(Constants.ACCESS_KEY_NAME), req.getParameter(Constants.ACCESS_KEY_NAME));
			String accessTs = StringUtils.defaultString(req.getHeader(Constants.ACCESS_TS_NAME), req.getParameter(Constants.ACCESS_TS_NAME));
			String url = req.getRequestURL().toString();
			String clientToken = StringUtils.defaultString(req.getHeader(Constants.TOKEN_NAME), req.getParameter(Constants.TOKEN_NAME));
			// Null means a malformed timestamp and false means one outside the allowed window;
			// both are answered with 400.
			Boolean validTimeRet = validateAccessTs(accessTs);
			if (null == validTimeRet) {
				writeMsg(resp, "访问时间格式非法.", HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			if (!validTimeRet) {
				writeMsg(resp, "访问时间和服务器时间有误差, 最大允许时间误差(ms):" + MAX_TIME_ERROR + ", 当前误差(分钟): " + Math.abs(System.currentTimeMillis() - Long.parseLong(accessTs)) / 1000 / 60, HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			// On a cache hit the token is recomputed from the cached key and the current
			// parameters; a mismatch falls through to asking the access center again rather than
			// rejecting.
			String cacheSignKeyProviderId = getCacheSignKey(accessKey, accessTs, url);
			if (null != cacheSignKeyProviderId) {
				// When the provider id was stored empty the value ends in a space, and split drops
				// the trailing empty string, so arr has length 1 and no provider id is set.
				String[] arr = cacheSignKeyProviderId.split(" ");
				String signKey = arr[0];
				String retToken = SignUtils.getToken(signKey, req.getParameterMap());
				if (null != clientToken && tokenMatches(clientToken, retToken)) {
					if (arr.length > 1) {
						String providerId = arr[1];
						ThreadLocalProviderId.set(providerId);
					}
					chain.doFilter(request, response);
					return;
				}
			}
			// Reached on a cache miss or when the cached key did not produce a matching token.
			HttpResult signKeyRet = reqSignKey(accessKey, accessTs, url);
			if (HttpServletResponse.SC_OK != signKeyRet.getStatusCode()) {
				String errMsg = "请求认证中心错误, 错误信息为:" + signKeyRet.getResponseString();
				LOGGER.error(errMsg);
				// an empty access key, time or URL is the request's fault: 400
				writeMsg(resp, errMsg, HttpServletResponse.SC_BAD_REQUEST == signKeyRet.getStatusCode() ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			Map<String, String> signKeyData = GSON.fromJson(signKeyRet.getResponseString(), Map.class);
			// Only a status equal to the text true yields a key; otherwise, or on token mismatch,
			// the response's msg is sent back with 400.
			if (Boolean.TRUE.toString().equals(signKeyData.get("status"))) {
				String signKey = signKeyData.get("data");
				String providerId = signKeyData.get("providerId");
				String retToken = SignUtils.getToken(signKey, req.getParameterMap());
				if (null != clientToken && tokenMatches(clientToken, retToken)) {
					// Cached only after the token matched, so keys that never verify are not
					// stored.
					setCacheSignKey(accessKey, accessTs, url, signKey, providerId);
					ThreadLocalProviderId.set(providerId);
					chain.doFilter(request, response);
					return;
				}
				signKeyData.put("msg", "token is invalid!");
			}
			writeMsg(resp, signKeyData.get("msg"), HttpServletResponse.SC_BAD_REQUEST);
		} catch (Exception e) {
			// Any failure, including an unparsable access-center reply, becomes a 500 carrying the
			// exception message.
			LOGGER.error("", e);
			resp.setHeader("Content-type", "text/html;charset=UTF-8");
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		} finally {
			// Runs on every exit path, so the provider id does not carry over to the next request
			// handled on this thread.
			ThreadLocalProviderId.remove();
		}
	}

	/**
	 * Accepts only digits denoting an instant on an exact 10-minute boundary in the JVM's default
	 * time zone: minute 20, second 0, ms 0 passes, while minute 25 or second 1 returns null. The
	 * instant must then lie within MAX_TIME_ERROR of now in either direction.
	 */
	private Boolean validateAccessTs(String accessTs) throws IOException {
		if (!NumberUtils.isDigits(accessTs)) {
			return null;
		}
		long accessTsMills = Long.parseLong(accessTs);
		DateTime dateTime = new DateTime(accessTsMills);
		if (dateTime.getSecondOfMinute() != 0 || dateTime.getMillisOfSecond() != 0 || (dateTime.getMinuteOfHour() % 10) != 0) {
			return null;
		}
		if (System.currentTimeMillis() - MAX_TIME_ERROR > accessTsMills || System.currentTimeMillis() + MAX_TIME_ERROR < accessTsMills) {
			return false;
		}
		return true;
	}

	/**
	 * MessageDigest.isEqual takes time independent of where the bytes first differ; either token
	 * being null gives false.
	 */
	private static boolean tokenMatches(String clientToken, String retToken) {
		return null != clientToken && null != retToken
				&& MessageDigest.isEqual(clientToken.getBytes(StandardCharsets.UTF_8), retToken.getBytes(StandardCharsets.UTF_8));
	}

	private static void writeMsg(HttpServletResponse resp, String msg, int httpStatus) throws IOException {
		resp.sendError(httpStatus, msg);
		resp.setHeader("Content-type", "text/html;charset=UTF-8");
		resp.getWriter().write(msg);
		resp.getWriter().flush();
	}

	/**
	 * Builds the key the same way as setCacheSignKey, with a null access key treated as empty.
	 */
	private static String getCacheSignKey(String accessKey, String accessTs, String url) {
		return SIGN_KEY_CACHES.getIfPresent(new StringBuilder(StringUtils.defaultString(accessKey)).append(accessTs).append(url).toString());
	}

	private static void setCacheSignKey(String accessKey, String accessTs, String url, String signKey, String providerId) {
		SIGN_KEY_CACHES.put(new StringBuilder(accessKey).append(accessTs).append(url).toString(), signKey + " " + StringUtils.defaultString(providerId));
	}

	/**
	 * A blank input returns a local 400 result without a network call, which doFilter relays as
	 * 400. Trailing slashes are stripped, so URLs ending in one or many slashes send the same
	 * access URL.
	 */
	private static HttpResult reqSignKey(String accessKey, String accessTs, String url) {
		if (StringUtils.isBlank(accessKey) || StringUtils.isBlank(accessTs) || StringUtils.isBlank(url)) {
			return new HttpResult(HttpServletResponse.SC_BAD_REQUEST, "请求参数不能为空.");
		}
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		List<NameValuePair> paramsPair = Lists.newArrayList();
		paramsPair.add(new BasicNameValuePair(Constants.ACCESS_KEY_NAME, accessKey));
		paramsPair.add(new BasicNameValuePair(Constants.ACCESS_URL_NAME, url));
		paramsPair.add(new BasicNameValuePair(Constants.ACCESS_TS_NAME, accessTs));
		return HttpClient4Utils.postForm(ACCESS_CENTER_SIGN_URL, paramsPair, null);
	}

	@Override
	public void destroy() {
		// Clears the cache shared by all instances.
		SIGN_KEY_CACHES.invalidateAll();
	}

	/**
	 * Returns null outside a verified request's downstream processing.
	 */
	public static String getProviderId() {
		return ThreadLocalProviderId.get();
	}
}
