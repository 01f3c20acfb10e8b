package com.galnovex.cloud.utils;

import com.galnovex.cloud.filter.ZoneFilter;
import com.galnovex.cloud.filter.rpc.RpcExecutorFilter;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.rpc.RpcInvokerServlet;
import com.galnovex.cloud.mw.MwLocator;

import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

public class ServletContextInitUtils {

	static ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(ServletContextInitUtils.class);

	/**
	 * The zone filter is registered first, so for requests matching both filters it runs ahead of
	 * the RPC filter in the chain.
	 */
	public static void initServletContext(ServletContext ctx){
		//注册ZoneFilter
		regZoneFilter(ctx);
		//注册RpcFilter
		regRpcFilter(ctx);
	}

	private void regServServlet(ServletContext servletContext) {
		try {
			ServletRegistration servlet = servletContext.getServletRegistration("remoteCallInvokerServlet");
			if(servlet ==null){
				servlet = servletContext.addServlet("remoteCallInvokerServlet", RpcInvokerServlet.class);
				servlet.setInitParameter("alone", "true");
				servlet.addMapping(new String[]{"/CloudRemoteCall/*"});
			}
		}catch (Throwable e) {
			logger.error("RemoteCallInvokerServlet init failed", e);
		}
	}

	private static void regZoneFilter(ServletContext servletContext){
		try {
			FilterRegistration filter = servletContext.getFilterRegistration("zoneFilter");
			if(filter ==null){
				filter = servletContext.addFilter("zoneFilter", ZoneFilter.class);
				// A null set of dispatcher types means REQUEST only. Passing false for
				// isMatchAfter places this mapping ahead of filters declared in the deployment
				// descriptor.
				filter.addMappingForUrlPatterns(null,false, new String[]{"/*"});
			}
		} catch (Throwable e) {
			logger.error("Zone Filter init failed.", e);
		}
	}

	private static void regRpcFilter(ServletContext servletContext){
		try {
			FilterRegistration filter = servletContext.getFilterRegistration("RpcFilter");
			if(filter ==null){
				filter = servletContext.addFilter("RpcFilter", RpcExecutorFilter.class);
				filter.addMappingForUrlPatterns(null,false, new String[]{"/CloudRemoteCall/*"});
			}
		} catch (Throwable e) {
			logger.error("Rpc Filter init failed.", e);
		}
	}

}
