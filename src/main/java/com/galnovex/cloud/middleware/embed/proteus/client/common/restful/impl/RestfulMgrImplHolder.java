package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.impl;

import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.RestfulMgr;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.RemoteUrl;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core.UnreliableInterface;
import com.galnovex.cloud.middleware.embed.proteus.client.common.restful.retry.RetryStrategy;
import com.galnovex.cloud.middleware.embed.proteus.client.config.CustomClientCfgHelper;
import com.galnovex.cloud.middleware.embed.proteus.client.core.processor.DisconfCoreProcessor;
import com.galnovex.cloud.middleware.utils.JsonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP client of the config centre. Every call tries the hosts of the RemoteUrl in turn, and the
 * whole round is retried by the retry strategy with the group's retry settings. A 404 means that
 * the file or data does not exist: the call answers null without retrying. Requests go through
 * the middleware's shared HTTP client (PostMan) with the call's timeouts.
 */
public class RestfulMgrImplHolder implements RestfulMgrImplHolderItf {

    private RetryStrategy retryStrategy;

    @Override
    public RestfulMgr getInstance(RetryStrategy retryStrategy) {
        RestfulMgrImplHolder restfulMgr = new RestfulMgrImplHolder();
        restfulMgr.retryStrategy = retryStrategy;
        return restfulMgr;
    }

    @Override
    public <T> T getJsonData(Class<T> classType, RemoteUrl restUrl, int connectTimeout, int readTimeout) throws Exception {
        String json = get(restUrl.getUrls(), "defaultGroup", connectTimeout, readTimeout);
        return json == null ? null : JsonUtils.OBJECT_MAPPER.readValue(json, classType);
    }

    /**
     * Answers the file's content, or null when the config centre has no such file. The env,
     * version, group and file name are added to the query; with sideHostFirst the hosts are tried
     * from the last one back.
     */
    @Override
    public String downloadFromServer(RemoteUrl restUrl, String fileName, String group, String env, String version,
            boolean sideHostFirst, int connectTimeout, int readTimeout) throws Exception {
        List<String> urls = restUrl.getUrls();
        for (int i = 0; i < urls.size(); i++) {
            urls.set(i, urls.get(i) + "&env=" + encode(env) + "&version=" + encode(version) + "&group=" + encode(group)
                    + "&key=" + encode(fileName));
        }
        if (sideHostFirst) {
            Collections.reverse(urls);
        }
        return get(urls, DisconfCoreProcessor.settingsGroup(group), connectTimeout, readTimeout);
    }

    @Override
    public void close() {
        // the shared client stays open for the rest of the middleware
    }

    private String get(final List<String> urls, String group, int connectTimeout, int readTimeout) throws Exception {
        final OkHttpClient callClient = PostMan.getInstance().newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
        return retryStrategy.retry(new UnreliableInterface() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T call() throws Exception {
                IOException failure = new IOException("no config centre host");
                for (String url : urls) {
                    try (Response response = callClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
                        if (response.code() == 404) {
                            return null;
                        }
                        if (response.isSuccessful()) {
                            return (T) response.body().string();
                        }
                        failure = new IOException("config centre answered " + response.code() + " for " + url);
                    } catch (IOException e) {
                        failure = e;
                    }
                }
                throw failure;
            }
        }, CustomClientCfgHelper.getRetryTimes(group), CustomClientCfgHelper.getRetrySleepSeconds(group));
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
