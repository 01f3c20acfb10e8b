package com.galnovex.cloud.utils.sign.ctx;

/**
 * 一次签名验证的结果信息
 */
public class SignVerifyContext {
    private final String accessKey;
    private final String providerId;
    private final String accessTs;
    private final String userCode;

    public SignVerifyContext(String accessKey, String providerId, String accessTs, String userCode) {
        this.accessKey = accessKey;
        this.providerId = providerId;
        this.accessTs = accessTs;
        this.userCode = userCode;
    }
}
