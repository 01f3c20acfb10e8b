package com.galnovex.cloud.constants;

/**
 * irisRpcType
 */
public class IrisRpcType {

    /**
     * IIRIS rpc, Central register ,rpc call directly
     */
    public static final String IRIS_RPC = "IRIS";
}
