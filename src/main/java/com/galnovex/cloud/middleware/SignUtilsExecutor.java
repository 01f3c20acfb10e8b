/*
 * Adapts SignUtils to SignUtilsItf by passing the access key, secret and request URI straight to
 * SignUtils.getToken and returning its token.
 */
package com.galnovex.cloud.middleware;

import com.galnovex.cloud.auth.sdk.client.utils.codec.SignUtils;
import com.galnovex.cloud.utils.itf.SignUtilsItf;

import java.net.URI;

/**
 *      签名工具,适配类
 */
public class SignUtilsExecutor implements SignUtilsItf{

    public String getToken(String accessKey, String accessSecret, URI uri){
        return SignUtils.getToken(accessKey, accessSecret,uri);
    }
}
