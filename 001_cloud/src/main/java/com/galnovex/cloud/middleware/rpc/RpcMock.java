package com.galnovex.cloud.middleware.rpc;

public @interface RpcMock {
        String qulify() default "";
        String serviceIp();
}
