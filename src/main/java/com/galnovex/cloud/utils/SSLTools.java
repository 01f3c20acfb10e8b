/*
 * Builds a service's base URL from its ip:port, switching to an HTTPS host name when SSL is on.
 */
package com.galnovex.cloud.utils;

public class SSLTools {
	/**
	 * 返回SSL主机名后缀, 依次取系统属性、环境变量SSL_HOST, 否则取默认值
	 */
	public static final String getSSLHost() {
		String host = System.getProperty("SSL_HOST");
		if (host == null) {
			host = System.getenv("SSL_HOST");
		}
		if (host == null) {
			host = ".ssl-host.example";
		}
		return host;
	}

	public static final StringBuffer getRealHost(String ipPort, boolean sslEnable) {
		StringBuffer url = null;
		if (sslEnable) {
			url = new StringBuffer("https://");
			String[] ips = ipPort.split(":");
			url.append(ips[0].replace(".", "-")).append(getSSLHost()).append(":").append(ips[1]);
		} else {
			url = new StringBuffer("http://");
			url.append(ipPort);
		}

		return url;
	}
}
