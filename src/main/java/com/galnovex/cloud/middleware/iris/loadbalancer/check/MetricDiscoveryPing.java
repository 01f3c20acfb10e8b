/*
 * Decides whether a discovered server can take remote calls by checking its registry metadata and
 * then pinging its advertised addresses over HTTP or HTTPS. isAlive filters on status, the
 * all_iports entry and the profile, then parses all_iports as a JSON list. For each address it
 * calls ping with the context path and then without it. The first address that answers has its
 * base URL stored under the instance id in the shared RemoteCallConstants.INSTANCE_AVAILABLE_IPORT
 * map; if none answers, the entry is removed. ping builds its URL through getCtx and counts a
 * reply as success only when the status is 200, the body is ok and any rpc.destInst header
 * matches.
 */
package com.galnovex.cloud.middleware.iris.loadbalancer.check;

import com.netflix.appinfo.InstanceInfo;
import com.galnovex.cloud.constant.RemoteCallConstants;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.iris.discovery.GalnovexDataCenterInstanceConfig;
import com.galnovex.cloud.middleware.iris.loadbalancer.BaseLoadBalancer;
import com.galnovex.cloud.middleware.iris.loadbalancer.Server;
import com.galnovex.cloud.middleware.model.ILogFactory;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.utils.JsonUtils;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.utils.SSLTools;
import com.galnovex.cloud.utils.ServInstUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.Asserts;

/**
 * 说明心跳.
 * 
 */
public class MetricDiscoveryPing extends AbstractLoadBalancerPing {

	static ILogger logger = MwLocator.lookup(ILogFactory.class).getLogger(MetricDiscoveryPing.class);

	/**
	 * Held only for callers through the accessors; no method in this class reads it.
	 */
	BaseLoadBalancer lb = null;

	public BaseLoadBalancer getLb() {
		return lb;
	}

	public void setLb(BaseLoadBalancer lb) {
		this.lb = lb;
	}


	/**
	 * Alive needs status UP, non-blank all_iports and a profile entry equal to the runtime profile
	 * ignoring case, then one address answering the ping. A server without instance data is not
	 * alive. Exceptions are rethrown wrapped.
	 */
	@Override
	public boolean isAlive(Server server) {
		try {
			boolean isAlive = false;
			String allIportStr = null;
			// A null server, instance data or status leaves isAlive false, so the profile check
			// and the pings are skipped.
			if (server != null && server.getInstanceInfo() != null && server.getInstanceInfo().getStatus() != null) {

				InstanceInfo.InstanceStatus status = server.getInstanceInfo().getStatus();
				allIportStr = server.getInstanceInfo().getMetadata().get("all_iports");
				logger.info("server status: " + status + " allIportStr :" + allIportStr +
						"instanceId: " + server.getInstanceInfo().getInstanceId());
				// A missing profile metadata entry compares unequal, which marks the server not
				// alive.
				isAlive = status.equals(InstanceInfo.InstanceStatus.UP) && StringUtils.isNotBlank(allIportStr)
						&& AppRuntimeEnvironment.getProfile().equalsIgnoreCase(
						server.getInstanceInfo().getMetadata().get("profile"));

			}
			logger.info("server isAlive=" + isAlive);
			String retIport = null;
			if (isAlive) {
				@SuppressWarnings("unchecked")
				List<String> allIports = JsonUtils.OBJECT_MAPPER.readValue(allIportStr, List.class);
				String ctx = server.getInstanceInfo().getMetadata().get("context");
				String sslEnable = server.getInstanceInfo().getMetadata().get("server.ssl");
				// ping turns on TLS only for the exact string true, and a blank value becomes
				// false.
				sslEnable = StringUtils.defaultIfBlank(sslEnable, "false");
				// The pinged instance must echo this identifier, built from app name, provider id
				// and profile, in its rpc.destInst header.
				String instIndentifier = ServInstUtils.buildInstIdentifier(server.getInstanceInfo().getAppName(),
						GalnovexDataCenterInstanceConfig.getProviderId(server.getInstanceInfo()),
						server.getInstanceInfo().getMetadata().get("profile"));
				if (StringUtils.isNotBlank(allIportStr)) {
					for (String ipPort : allIports) {
						if (ping(ipPort, ctx, sslEnable, instIndentifier)) {
							retIport = ipPort + getCtx(ctx);
							break;
						}

						// 尝试无context访问
						if (ping(ipPort, null, sslEnable, instIndentifier)) {
							retIport = ipPort;
							break;
						}
					}
				}
				if (null != retIport) {
					// Other callers reach the instance through the address that answered, looked
					// up by instance id.
					RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.put(server.getInstanceInfo().getId(), retIport);
				} else {
					// Removing the old entry stops callers from using an address that no longer
					// answers.
					RemoteCallConstants.INSTANCE_AVAILABLE_IPORT.remove(server.getInstanceInfo().getId());
					isAlive = false;
					logger.warn("ping error isAlive=" + isAlive);
				}
			}
			return isAlive;
		}

		catch (Exception e) {
			logger.error("", e);
			// Errors from JSON parsing or metadata access reach the caller as an unchecked
			// exception instead of a false result.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Normalises a context path: api becomes /api, /api stays as it is, and null or blank becomes
	 * empty, so the URL gets neither a doubled nor a missing slash.
	 */
	private String getCtx(String ctx) {
		if (null != ctx && !ctx.startsWith("/") && !StringUtils.isBlank(ctx)) {
			return "/" + ctx;
		}
		return StringUtils.defaultIfBlank(ctx, "");

	}

	private boolean ping(String ipPort, String ctx, String sslEnable, String instIndentifier)
			throws ClientProtocolException, IOException {
		StringBuffer url = SSLTools.getRealHost(ipPort, "true".equals(sslEnable));

		url.append(getCtx(ctx)).append("/CloudRemoteCall/");
		Response resp = null;
		// Failures inside the request, including connection errors and the blank-address assert,
		// are logged and give false instead of being thrown.
		try {
			Asserts.notBlank(ipPort, "IpPort");
			resp = PostMan.get(url.toString());
			// 判断instId是否一致
			boolean instIdEq = true;
			// A missing rpc.destInst header leaves the match true, so only a differing identifier
			// rejects the reply.
			Iterator<String> its = resp.headers().names().iterator();
			while (its.hasNext()) {
				String headerName = its.next();
				if ("rpc.destInst".equalsIgnoreCase(headerName)) {
					instIdEq = instIndentifier.equalsIgnoreCase(resp.header(headerName));
					break;
				}
			}
			return instIdEq && 200 == resp.code() && "ok".equalsIgnoreCase(resp.body().string());
		} catch (Throwable e) {
			logger.error(
					String.format("fail to req url, url:%s, error:%s", url, e.getMessage()));
		} finally {
			// Closing the response frees the connection; a null response here means the request
			// itself failed.
			if (null != resp) {
				resp.close();
			} else {
				logger.error(String.format("Response from url:[%s] is null!", url));
			}
		}
		return false;
	}

}
