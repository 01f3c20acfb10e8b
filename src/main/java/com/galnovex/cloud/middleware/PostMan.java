/*
 * Builds one shared OkHttpClient when the class loads and offers helpers around it. Limits and
 * timeouts come from getConfParam. Host names resolve through SYSTEM, which answers from a
 * five-minute cache and reads IPv4 addresses straight from hostnames whose first label is four
 * dash-separated numbers. Two flags can replace the certificate and hostname checks. get runs a
 * plain synchronous GET, and getAuthedBuilder starts a request that carries a token derived from
 * an access key and secret.
 */
package com.galnovex.cloud.middleware;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class PostMan {

    /**
     * A JVM system property wins over an environment variable of the same name, and a blank or
     * unset variable falls back to defval. For example, with no property set and
     * http_read_timeout=60 in the environment, the result is 60. A non-integer value throws
     * NumberFormatException, which here fails class initialisation.
     */
    public static int getConfParam(String confKey, String defval) {
        return Integer.parseInt(System.getProperty(confKey,
                StringUtils.defaultIfBlank(System.getenv(confKey), defval)));
    }

    /**
     * These timeouts are in seconds; the keep-alive duration is in minutes.
     */
    private static final int HTTP_CONNECT_TIMEOUT = getConfParam("http_connect_timeout", "2");
    private static final int HTTP_READ_TIMEOUT = getConfParam("http_read_timeout", "30");
    private static final int HTTP_WRITE_TIMEOUT = getConfParam("http_write_timeout", "30");
    private static final int HTTP_CONNECTION_POOL = getConfParam("http_connection_pool", "500");
    private static final int HTTP_KEEPALIVE_DURATION = getConfParam("http_keepalive_duration", "5");
    private static final int HTTP_ALL_REQ_SIZE = getConfParam("http_all_req_size", "8000");
    private static final int HTTP_HOST_REQ_SIZE = getConfParam("http_host_req_size","8000");
    /**
     * Only the value 0 changes behaviour for these two flags; any other number keeps OkHttp's
     * default checks.
     */
    private static final int SSL_VERIFY_HOSTNAME = getConfParam("ssl_verify_hostname", "1");
    private static final int SSL_VERIFY_CERT = getConfParam("ssl_verify_cert", "1");


    /**
     * 定义中DNS解析,带缓存,免得每次都去请求DNS服务器
     */
    private static final Cache<String, List<InetAddress>> DNS_CACHE = CacheBuilder.newBuilder().maximumSize(10000).expireAfterWrite(5, TimeUnit.MINUTES).build();
    private static final OkHttpClient client;

    /**
     * Declared before the static block so that it is already initialised when the builder uses it,
     * because static initialisers run in textual order.
     */
    private static final Dns SYSTEM = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }

            /**
             * 先从缓存拿
             */
            List<InetAddress> ret = DNS_CACHE.getIfPresent(hostname);
            // Only a cache miss resolves the name. The result is then cached until five minutes
            // after writing, or until the 10000-entry limit evicts it.
            if (null == ret) {
                /**
                 * 形如 a-b-c-d.xxx 的域名,直接取出其中编码的IPv4地址
                 */
                try {
                    if (hostname.split("-").length == 4) {

                        String[] ips = (hostname.split("\\.")[0]).split("-");

                        if (ips.length == 4) {
                            byte[] ipb = new byte[4];
                            for (int i = 0; i < 4; i++) {
                                ipb[i] = (byte) Integer.parseInt(ips[i]);
                            }

                            ret = Arrays.asList(InetAddress.getByAddress(ipb));
                        }
                    }

                } catch (Exception e) {
                    // A non-numeric part, as in "a-b-c-d.x", lands here with ret still null, so
                    // the normal lookup below runs.
                    e.printStackTrace();
                }


                // If getAllByName throws UnknownHostException, the exception propagates and
                // nothing is cached, so the next call tries again.
                if (null == ret) {
                    /**
                     * 走hosts或者DNS解析
                     */
                    ret = Arrays.asList(InetAddress.getAllByName(hostname));
                }

                DNS_CACHE.put(hostname, ret);
            }

            return ret;
        }

    };

    static {
        try {

            Dispatcher dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(HTTP_ALL_REQ_SIZE);
            dispatcher.setMaxRequestsPerHost(HTTP_HOST_REQ_SIZE);

            final TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                        }

                        @Override
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return new java.security.cert.X509Certificate[0];
                        }
                    }
            };
            // The same trust manager goes to the SSLContext and to the builder, because OkHttp
            // needs the one that backs the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            final SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder =
                    new OkHttpClient.Builder()
                            .dispatcher(dispatcher)
                            .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .writeTimeout(HTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
                            .connectionPool(new ConnectionPool(HTTP_CONNECTION_POOL, HTTP_KEEPALIVE_DURATION, TimeUnit.MINUTES))
                            .dns(SYSTEM);

            // Only when ssl_verify_cert is 0 is this socket factory installed; otherwise the
            // client keeps the platform's default trust.
            if (SSL_VERIFY_CERT == 0) {
                builder.sslSocketFactory(sslSocketFactory, trustManager);
            }

            // Only when ssl_verify_hostname is 0 is a verifier installed that accepts every host.
            if (SSL_VERIFY_HOSTNAME == 0) {
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(final String hostname, final SSLSession session) {
                        return true;
                    }
                });
            }

            client = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here leaves client unassigned, so the class fails to initialise and every
            // later use of PostMan throws.
            throw new RuntimeException(e);
        }
    }

    /**
     * Callers derive per-call clients with newBuilder, and those clients share this client's
     * connection pool and dispatcher.
     */
    public static OkHttpClient getInstance() {
        return client;
    }


    public static Response get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // Blocks until the response arrives. The caller owns the Response and must close it so the
        // connection returns to the pool.
        return call.execute();
    }


    public static MediaType MEDIATYPE_JSON =
            MediaType.parse("application/json");



    public static Request.Builder getAuthedBuilder(String accessKey, String accessSecret, String requestUrl) {
        // HttpUrl.parse returns null for a malformed URL, which makes url.uri() throw
        // NullPointerException.
        HttpUrl url = HttpUrl.parse(requestUrl);
        URI uri = url.uri();
        // The token is derived from this URI, so changing the URL on the returned builder keeps a
        // token computed for the original one.
        String token = SignUtils.getToken(accessKey, accessSecret, uri);
        return new Request.Builder().url(url).addHeader("YYCtoken", token);
    }


}
