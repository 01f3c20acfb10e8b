/*
 * Holds the outcome of one remote call: the OkHttp Response, the URI the call went to, and
 * optionally the codec that built the request, so the caller can decode the body with the same
 * codec.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;

import java.net.URI;

import okhttp3.Response;

public class InvokerResult {
    
    private Response response;
    private URI vipUrl;
    /** 请求所用的编解码器 */
    private ICodecAdapter codec;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public URI getVipUrl() {
        return vipUrl;
    }

    public void setVipUrl(URI vipUrl) {
        this.vipUrl = vipUrl;
    }

    /**
     * Leaves codec null, so getCodec returns null for results built this way.
     */
    public InvokerResult(Response response, URI vipUrl) {
        this.response = response;
        this.vipUrl = vipUrl;
    }

    public InvokerResult(Response response, URI vipUrl, ICodecAdapter codec) {
        // Chains to the two-argument constructor so response and vipUrl are set in one place.
        this(response, vipUrl);
        this.codec = codec;
    }

    public ICodecAdapter getCodec() {
        return codec;
    }


}
