/*
 * Constants shared by the remote call code. They cover keys for attributes carried with an RPC
 * request, delimiters, HTTP header and path values, and keys for proxy call metadata. Besides
 * plain strings, the interface holds two pieces of mutable state that every user shares: a
 * per-thread link-trace value and a concurrent map of strings.
 */
package com.galnovex.cloud.constant;

import java.util.concurrent.ConcurrentHashMap;

public interface RemoteCallConstants {
    /**
     * IRIS GW RPC_REQUEST 内传递的依据数据
     */
    String RPC_SERVICE_INTERFACE = "rpc.serviceInterface";
    String RPC_PROFILE = "rpc.profile";
    String RPC_PROTOCOL = "rpc.protocol";
    String RPC_DEST_INST = "rpc.destInst";
    String RPC_METHOD_NAME = "rpc.methodName";
    String RPC_ALIAS = "rpc.alias";
    String RPC_LINK_TRACE = "rpc.link_trace";
    String HEADER_LINK_TRACE = "linktrace";

    String HTTP_STATUS_CODE = "http.status_code";
    String DYNSTUB_JSON_RESULT = "dynstub.json.result";
    String CODEC_TYPE = "codec.type";

    String RPC = "RPC";

    /**
     * Parameter attributes and tracer entries are both split on a comma, while separate parameters
     * are split on "!".
     */
    String DELIMITER_PARAM_ATTR = ",";

    String DELIMITER_PARAM = "!";

    String DELIMITER_TRACER = ",";

    /**
     * default Transformer Value
     */
    String SEPARATOR = "_";
    /**
     * http
     */
    String ONLINE = "online";
    String X_ERROR = "X-Error";
    /**
     * The path starts and ends with a slash, so a name can be appended to it directly.
     */
    String SERVLET_PATH = "/CloudRemoteCall/";
    /**
     * Fields of an interface are implicitly static and final, so this is one ThreadLocal for the
     * whole JVM. Each thread sees only its own value, and a pooled thread keeps its last value
     * until that value is set again or removed.
     */
    ThreadLocal<String> CTX_LINK_TRACE = new ThreadLocal<>();
    /***************************************FOR_IRIS******************************/
    ConcurrentHashMap<String, String> INSTANCE_AVAILABLE_IPORT = new ConcurrentHashMap<>();
    /***************************************FOR_IRIS******************************/

    /***************************************FOR_SUN-PROXY******************************/
    String META_CONTEXT = "context";
    String META_PROFILE = "profile";
    String META_ZONE = "zone";
    String PARAM_TYPES = "param_types";
    String ARGUMENTS = "arguments";
    String USER_DEFINE_SERVICE_IP = "user_define_service_ip";
    String ESB_VERSION = "esb@all_version";
    String APPLICATION_VERSION = "application_version";
    String JSON_RESULT_TYPE = "json_result_type";
    String SERVICE_ITF_KEY = "ServiceInterface";
    String RETURN_TYPE = "return_type";
    String EUREKA_INVOKER_CODEC_TYPE = "eureka_invoker_codec_type";
    String IRIS_RPC_CONTEXT = "iris_rpc_context";
    /***************************************FOR_SUN-PROXY******************************/

}
