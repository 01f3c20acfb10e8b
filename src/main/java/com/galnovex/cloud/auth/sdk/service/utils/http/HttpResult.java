/*
 * One HTTP status and body text, set only by the constructor and read through getters.
 */
package com.galnovex.cloud.auth.sdk.service.utils.http;

/**
 * The status and body of an HTTP answer.
 */
public class HttpResult {

	private int statusCode;
	private String responseString;

	public HttpResult(int statusCode, String responseString) {
		this.statusCode = statusCode;
		this.responseString = responseString;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseString() {
		return responseString;
	}
}
