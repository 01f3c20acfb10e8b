/*
 * A Jersey client filter that signs each outgoing request. It computes a token from the stored
 * key, the secret and the request URI, adds it as a header, then passes the request down the
 * filter chain.
 */
package com.galnovex.cloud.servreg.client;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.filter.ClientFilter;
import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessAuthClientFilter extends ClientFilter {

	private final static Logger logger = LoggerFactory.getLogger(AccessAuthClientFilter.class);
	
	private String accessKey;

	private String accessSecret;

    public AccessAuthClientFilter(String accessKey, String accessSecret) {
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
    }
	
	@Override
	public ClientResponse handle(ClientRequest cr) throws ClientHandlerException {
		// The token is computed for every request because it depends on that request's URI. Any
		// failure is logged and rethrown unchecked, so the request is not passed on.
		try {
			// 用构造时传入的key和secret对请求签名
			String token = SignUtils.getToken(accessKey, accessSecret, cr.getURI());
			cr.getHeaders().add("YYCtoken", token);
		} catch (Exception e) {
			logger.error("Eureka请求加签异常: ", e);
			throw new RuntimeException(e);
		}
		return getNext().handle(cr);
	}

}
