package com.galnovex.cloud.middleware.embed.proteus.client.common.restful.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A request path (with its query) on a list of config-centre hosts.
 */
public class RemoteUrl {

    private final String url;

    private final List<String> serverList;

    public RemoteUrl(String url, List<String> serverList) {
        this.url = url;
        this.serverList = serverList;
    }

    /**
     * The full URL on each host, in the order of the host list.
     */
    public List<String> getUrls() {
        List<String> urls = new ArrayList<String>();
        for (String server : serverList) {
            String host = server.trim();
            urls.add((host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + url);
        }
        return urls;
    }
}
