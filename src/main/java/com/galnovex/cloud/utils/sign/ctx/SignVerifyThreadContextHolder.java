package com.galnovex.cloud.utils.sign.ctx;

/**
 * 当前线程的签名验证信息
 */
public class SignVerifyThreadContextHolder {
    private static final ThreadLocal<SignVerifyContext> CONTEXT = new ThreadLocal<>();

    public static void init(SignVerifyContext context) {
        CONTEXT.set(context);
    }

    public static SignVerifyContext get() {
        return CONTEXT.get();
    }

    public static void remove() {
        CONTEXT.remove();
    }
}
