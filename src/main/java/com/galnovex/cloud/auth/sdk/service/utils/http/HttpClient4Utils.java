/*
 * Posts UTF-8 forms through one default HttpClient created when the class loads. Each call returns
 * the status and body text as an HttpResult, and an I/O failure is reported the same way instead
 * of being thrown.
 */
package com.galnovex.cloud.auth.sdk.service.utils.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls through Apache HttpClient 4.
 */
public class HttpClient4Utils {

	/**
	 * Created once and reused by every postForm call; nothing here closes it.
	 */
	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	/**
	 * Posts the parameters as a UTF-8 form, with the given headers if any.
	 */
	public static HttpResult postForm(String url, List<NameValuePair> params, Map<String, String> headers) {
		HttpPost post = new HttpPost(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setHeader replaces any header of that name rather than adding a second one.
				post.setHeader(header.getKey(), header.getValue());
			}
		}
		post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		// try-with-resources closes the response after its body is read, even when reading fails.
		try (CloseableHttpResponse response = CLIENT.execute(post)) {
			return new HttpResult(response.getStatusLine().getStatusCode(), EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// An I/O failure becomes status 500 with the exception message as body. Callers must
			// check the status code, and cannot tell it from a server's own 500.
			return new HttpResult(HttpStatus.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
}
