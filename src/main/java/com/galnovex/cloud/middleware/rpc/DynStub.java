/*
 * Sends a remote call built from plain strings. It splits a serviceUrl of the form
 * appCode@providerId, wraps the method name, parameter types and arguments in a RemoteInvocation
 * and passes an RPCRequest through the IRpcInvokeChain plugins. invokerExact JSON-encodes its
 * arrays and then hands off to invoker.
 */
package com.galnovex.cloud.middleware.rpc;

import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.iris.invoke.IRpcInvokeChain;
import com.galnovex.cloud.plugin.InvokeRequest;
import com.galnovex.cloud.plugin.InvokeResponse;
import com.galnovex.cloud.plugin.PluginManager;
import com.galnovex.cloud.utils.GsonUtilHolder;
import com.galnovex.cloud.utils.StringUtils;

public class DynStub {

        public static ExecuteResult invoker(String serviceInterfaceName,
                        String serviceUrl, String alias, String methodName,
                        String parameterTypes, String arguments) throws Exception {
                // For "crm@p01" the appCode is crm and the providerId is p01; "crm" alone, or a
                // blank part on either side, is rejected before anything is sent.
                String[] appCodeProviderIdArr = StringUtils.split(serviceUrl, "@");
                if (appCodeProviderIdArr.length == 0 || StringUtils.isBlank(appCodeProviderIdArr[0])) {
                    throw new IllegalArgumentException("'appCode' must not be empty");
                }
                if (appCodeProviderIdArr.length < 2 || StringUtils.isBlank(appCodeProviderIdArr[1])) {
                    throw new IllegalArgumentException("'providerId' must not be empty");
                }

                // Only the method name is set on the invocation; types and arguments travel as
                // string attributes, and the request carries no reflective Method.
                RemoteInvocation invocation = new RemoteInvocation(methodName, null, null);
                invocation.addAttribute("param_types", parameterTypes);
                invocation.addAttribute("arguments", arguments);
                
                RPCRequest rpcRequest = new RPCRequest(serviceInterfaceName,
                                appCodeProviderIdArr[0], appCodeProviderIdArr[1], alias, null, invocation);
                InvokeRequest request = InvokeRequest.get();
                request.setRequest(rpcRequest);

                // An empty RPCResponse is attached so the chain has somewhere to store the result.
                InvokeResponse response = InvokeResponse.get();
                RPCResponse rpcResponse = new RPCResponse();
                response.setResponse(rpcResponse);
                PluginManager.invoke(IRpcInvokeChain.class, request, response);

                // Read back from the InvokeResponse rather than the local variable, so whatever
                // object the chain left there is the one used.
                rpcResponse = response.getResponse(RPCResponse.class);
                return rpcResponse.getRemoteInvocationResult();
        }

        public static ExecuteResult invokerExact(String serviceInterfaceName, String serviceUrl,
                        String alias, String methodName, String[] serviceParamTypes, String[] serviceParamValues)
                        throws Exception {
                // Both arrays are turned into JSON text, so invoker receives the same string form
                // that callers of invoker pass directly.
                String parameterTypes = GsonUtilHolder.toJson(serviceParamTypes);
                String arguments = GsonUtilHolder.toJson(serviceParamValues);

                return DynStub.invoker(serviceInterfaceName, serviceUrl, alias, methodName, parameterTypes, arguments);
        }
}
