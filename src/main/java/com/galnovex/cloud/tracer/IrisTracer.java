/*
 * Wraps a Brave Tracer to start, propagate and finish spans for RPC calls. On the consumer side,
 * handleConsumerStart picks a child or root span through nextSpan and writes its ids into request
 * attributes through injectConsumer. It then tags the span and starts it, and handleConsumerFinish
 * tags the result and finishes it. On the provider side, handleProviderStart rebuilds the context
 * from those same attributes through extractSpan, or starts a new span. handleProviderFinish then
 * finishes the span and closes its scope. tracing must be set before use, and yyeyeConfig must be
 * set before a root span is created.
 */
package com.galnovex.cloud.tracer;

import brave.Span;
import brave.Tracer;
import brave.Tracing;
import brave.internal.HexCodec;
import brave.propagation.CurrentTraceContext;
import brave.propagation.SamplingFlags;
import brave.propagation.TraceContext;

import com.galnovex.cloud.config.YyeyeConfig;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.parser.IrisConsumerParser;
import com.galnovex.cloud.parser.IrisProviderParser;
import com.galnovex.cloud.sampler.IrisSampler;

import java.net.InetAddress;

import org.apache.commons.lang3.StringUtils;

import zipkin.Endpoint;
import zipkin.internal.Nullable;

public class IrisTracer {

	/*
	 * Tracer 包含创建或继承 Span 的逻辑。
	 */
	private Tracer tracer;

	private Tracing tracing;

	private YyeyeConfig yyeyeConfig;

	private String serverName;
	/**
	 * 用于去写和 Consumer 相关的信息
	 */
	private IrisConsumerParser irisConsumerParser;
	/**
	 * 用于去写和 Provider 相关的信息
	 */
	private IrisProviderParser irisProviderParser;
	/**
	 * 决定离 Be Traced 相关的请求
	 */
	private IrisSampler sampler;
	/*
	 * 它主要是把 TraceContext 放到了各自的线程存储
	 */
	private CurrentTraceContext currentTraceContext;

	private String ipAddress;

	public Tracing getTracing() {
		return tracing;
	}

	public String getServerName() {
		return serverName;
	}

	public IrisConsumerParser getIrisConsumerParser() {
		return irisConsumerParser;
	}

	public IrisProviderParser getIrisProviderParser() {
		return irisProviderParser;
	}

	/**
	 * Falls back to the context holder of tracing on first use; calling this before setTracing
	 * throws NullPointerException.
	 */
	public CurrentTraceContext getCurrentTraceContext() {
		if (currentTraceContext == null) {
			currentTraceContext = tracing.currentTraceContext();
		}
		return currentTraceContext;
	}

	public IrisSampler getSampler() {
		return sampler;
	}

	public String getIpAddress() {
		// getIp returns null on failure, and null is never cached, so every later call retries the
		// lookup.
		if (ipAddress == null) {
			ipAddress = getIp();
		}
		return ipAddress;
	}

	public void setTracer(Tracer tracer) {
		this.tracer = tracer;
	}

	public void setTracing(Tracing tracing) {
		this.tracing = tracing;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setIrisConsumerParser(IrisConsumerParser irisConsumerParser) {
		this.irisConsumerParser = irisConsumerParser;
	}

	public void setIrisProviderParser(IrisProviderParser irisProviderParser) {
		this.irisProviderParser = irisProviderParser;
	}

	public void setSampler(IrisSampler sampler) {
		this.sampler = sampler;
	}

	public void setCurrentTraceContext(CurrentTraceContext currentTraceContext) {
		this.currentTraceContext = currentTraceContext;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	

	/**
	 * 建造对象时，务必使用set 对字段进行赋值
	 */
	public IrisTracer() {

	}

	public Tracer getTracer() {

		// Lazily taken from tracing, so either setTracer or setTracing must come first.
		if (tracer == null) {
			tracer = tracing.tracer();
		}

		return tracer;
	}

	public YyeyeConfig getYyeyeConfig() {
		return yyeyeConfig;
	}

	public void setYyeyeConfig(YyeyeConfig yyeyeConfig) {
		this.yyeyeConfig = yyeyeConfig;

	}

	/**
	 * 创建IrisTracer
	 * 
	 * @param tracing             Tracing组件
	 * @param serverName          服务名
	 * @param irisConsumerParser  Consumer 信息解析器
	 * @param irisProviderParser  Provider 信息解析器
	 * @param irisSampler         用于决定离 Be Traced 相关的请求
	 * @param currentTraceContext 未使用，取自 tracing
	 * @return 新建的 IrisTracer
	 */
	public static IrisTracer create(Tracing tracing, String serverName,
			IrisConsumerParser irisConsumerParser, IrisProviderParser irisProviderParser, IrisSampler irisSampler,
			CurrentTraceContext currentTraceContext) {
		// yyeyeConfig stays unset here; call setYyeyeConfig before any call that can create a root
		// span.
		IrisTracer irisTracer = new IrisTracer();

		irisTracer.tracer = tracing.tracer();
		irisTracer.tracing = tracing;
		irisTracer.irisConsumerParser = irisConsumerParser;
		irisTracer.irisProviderParser = irisProviderParser;
		irisTracer.serverName = serverName;
		irisTracer.sampler = irisSampler;
		irisTracer.currentTraceContext = tracing.currentTraceContext();
		irisTracer.ipAddress = getIp();

		return irisTracer;
	}

	/**
	 * Any failure to resolve the local host gives null instead of an exception.
	 */
	private static String getIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * 创建一个新的Span，如果当前上下文没有父Span，就创建一个根Span，否则就创建一个子Span
	 */
	public Span nextSpan(RemoteInvocation request) {
		// When a context is already current on this thread, the new span joins that trace as a
		// child and inherits its sampling decision.
		TraceContext parent = getCurrentTraceContext().get();
		if (parent != null) {
			return getTracer().newChild(parent);
		}
		// Only root spans consult the config. A null answer would let the tracer's own sampler
		// decide.
		Boolean sampled = yyeyeConfig.sampled();

		if (sampled == null) {
			return getTracer().newTrace();
		}
		return getTracer().newTrace(sampled.booleanValue() ? SamplingFlags.SAMPLED : SamplingFlags.NOT_SAMPLED);
	}

	public void injectConsumer(RemoteInvocation request, TraceContext traceContext) {

		// Ids are written as lowercase hex under the attribute keys that extractSpan reads back.
		// The trace id string is 16 characters, or 32 for a 128-bit id.
		request.addAttribute("irisTracing_id", traceContext.traceIdString());
		request.addAttribute("irisSpanId", HexCodec.toLowerHex(traceContext.spanId()));

		if (traceContext.parentId() != null) {
			request.addAttribute("irisParentSpanId", HexCodec.toLowerHex(traceContext.parentId()));
		}
		// The sampled flag is sent only once a decision exists, and debug only when it is set, so
		// the receiver can tell "undecided" from "not sampled".
		if (traceContext.sampled() != null) {
			request.addAttribute("irisSampler", traceContext.sampled() ? "1" : "0");
		}
		if (traceContext.debug()) {
			request.addAttribute("irisDebug", "1");
		}
	}
	
	
	
	public void injectProvider(RemoteInvocation request, TraceContext traceContext) {

	}

	/*
	 * 从request 的attributes抽取Trace信息
	 */
	public Span extractSpan(RemoteInvocation request) {
		// Null request is rejected up front rather than failing on the first attribute read.
		if (request == null) {
			throw new NullPointerException("request == null");
		}

		Boolean sampled = null;

		String samplerStr = (String) request.getAttribute("irisSampler");
		if (samplerStr != null) {
			// "1" or "true" in any case means sampled, and any other present value means not
			// sampled. An absent value leaves the decision open.
			sampled = samplerStr.equals("1") || samplerStr.equalsIgnoreCase("true");
		}

		boolean debug = "1".equals((String) request.getAttribute("irisDebug"));

		String traceIdString = (String) request.getAttribute("irisTracing_id");
		// Without a trace id there is no upstream context, and null tells handleProviderStart to
		// start its own span.
		if (traceIdString == null) {
			return null;
		}

		TraceContext.Builder result = TraceContext.newBuilder().sampled(sampled).debug(debug);
		// A 32-character id is split: characters 0 to 15 give the high half and 16 to 31 the low
		// half. A 16-character id gives high=0 and is parsed whole as the low half. Non-hex text
		// throws NumberFormatException.
		result.traceIdHigh(traceIdString.length() == 32 ? HexCodec.lowerHexToUnsignedLong(traceIdString, 0) : 0L);
		result.traceId(HexCodec.lowerHexToUnsignedLong(traceIdString));

		String spanIdString = (String) request.getAttribute("irisSpanId");
		if (spanIdString != null) {
			result.spanId(HexCodec.lowerHexToUnsignedLong(spanIdString));
		}
		String parentSpanIdString = (String) request.getAttribute("irisParentSpanId");
		if (parentSpanIdString != null) {
			result.parentId(HexCodec.lowerHexToUnsignedLong(parentSpanIdString));
		}

		// joinSpan continues the caller's span context rather than opening a child under it.
		return getTracer().joinSpan(result.build());
	}

	/**
	 * 往Consumer的Span实例里添加相关的tag
	 */
	public void injectConsumerSpan(RemoteInvocation request, Span span) {

		tag(span,"ServiceInterface", (String) request.getAttribute("ServiceInterface"));
		tag(span,"alias", (String) request.getAttribute("alias"));
		tag(span,"clientProviderId", AppRuntimeEnvironment.getProviderId());
		tag(span,"serverProviderId", (String) request.getAttribute("serverProviderId"));
		tag(span,"clientAppId", AppRuntimeEnvironment.getAppCode());
		tag(span,"irisUserId", (String) request.getAttribute("irisUserId"));
		tag(span,"irisClientProfile", AppRuntimeEnvironment.getProfile());
		tag(span,"rpcType", "IRIS");

	}

	/**
	 * 往Provider的Span实例里添加相关的tag
	 */
	public void injectProviderSpan(RemoteInvocation request, Span span) {
		tag(span,"serverProviderId", AppRuntimeEnvironment.getProviderId());
		tag(span,"serverAppId", AppRuntimeEnvironment.getAppCode());
	}

	/**
	 * A null key or value is skipped, so absent request attributes simply add no tag.
	 */
	public void tag(Span span, String key, String value) {

		if (value == null || key == null) {
			return;
		}
		span.tag(key, value);
	}

	public void injectBusiness(Span span, String businessInfo) {
		tag(span,"businessInfo", businessInfo);
	}

	/** 将 span 设为当前作用域内的 span */
	public Tracer.SpanInScope spanWithinScope(Span span) {
		return getTracer().withSpanInScope(span);
	}

	public Span handleConsumerStart(RemoteInvocation request, @Nullable String businessInfo) {
		Span span = nextSpan(request);

		// Ids are injected before the noop check, so even an unsampled call passes its trace
		// context and sampled=0 downstream.
		injectConsumer(request, span.context());
		// A noop span records nothing, so tagging and endpoint setup are skipped.
		if (span.isNoop()) {
			return span;
		}

		injectConsumerSpan(request, span);
		injectBusiness(span, businessInfo);

		span.kind(Span.Kind.CLIENT).name(request.getMethodName());
		span.annotate("cs");

		Endpoint.Builder remoteEndpoint = Endpoint.builder();

		String remoteServiceName = (String) request.getAttribute("serverAppId");
		// A missing or blank server app id becomes an empty service name on the remote endpoint.
		if (StringUtils.isBlank(remoteServiceName)) {
			remoteServiceName = "";
		}

		span.remoteEndpoint(remoteEndpoint.serviceName(remoteServiceName).build());

		// Starting stamps the start time. The caller keeps the span and ends it through
		// handleConsumerFinish.
		return span.start();

	}

	public Span handleProviderStart(RemoteInvocation request, @Nullable String businessInfo) {

		// An upstream context is joined when present. Otherwise the span is a child of the
		// thread's current context or a new root.
		Span span = extractSpan(request);

		if (span == null) {
			span = nextSpan(request);
		}
		injectProvider(request, span.context());
		if (span.isNoop()) {
			return span;
		}

		injectProviderSpan(request, span);
		injectBusiness(span, businessInfo);

		span.kind(Span.Kind.SERVER).name(request.getMethodName());
		span.annotate("sr");

		Endpoint.Builder remoteEndpoint = Endpoint.builder();

		String clientServiceName = (String) request.getAttribute("appId");
		if (StringUtils.isBlank(clientServiceName)) {
			clientServiceName = "";
		}

		span.remoteEndpoint(remoteEndpoint.serviceName(clientServiceName).build());

		return span.start();

	}

	public void handleProviderFinish(Span span, String resultMsg, @Nullable String businessInfo,
			Tracer.SpanInScope scope) {

		// The span finishes and the scope closes in finally, so a tagging failure cannot leave
		// this span current on the thread. A noop (unsampled) span reports nothing, but its scope is
		// closed too, so the caller's context does not stay current.
		try {
			if (span.isNoop()) {
				return;
			}

			span.annotate("ss");
			// Empty strings are treated like null, so no empty tag is written.
			if (businessInfo != null && !businessInfo.equals("")) {
				tag(span, "businessInfo", businessInfo);
			}

			if (resultMsg != null && !resultMsg.equals("")) {
				tag(span, "irisResultMsg", resultMsg);
			}

		} finally {
			span.finish();
			if (scope != null) {
				scope.close();
			}
		}

	}

	/**
	 * 根据响应状态码记录结果并结束 Consumer 的 Span
	 */
	public void handleConsumerFinish(String responseStatusCode, Span span) {

		// A noop span is returned without tagging or finishing, since it reports nothing.
		if (span.isNoop()) {
			return;
		}

		try {
			// "cr" is annotated only when a status code exists. For example, "200" is tagged OK
			// and "500" is tagged ERROR.
			if (responseStatusCode == null) {
				tag(span, "irisResultMsg", "response is null");

			} else {
				tag(span, "irisResultCode", responseStatusCode);
				span.annotate("cr");
				// A non-numeric code makes parseInt throw NumberFormatException, but finally still
				// finishes the span.
				if (Integer.parseInt(responseStatusCode) == 200) {
					tag(span, "irisResultMsg", "OK");
				} else {
					tag(span, "irisResultMsg", "ERROR");
				}
			}
		} finally {
			span.finish();
		}

	}

	public void handleConsumerFinish(String responseStatusCode, Span span, Tracer.SpanInScope scope) {
		// The scope is closed only after the span has finished, also when finishing throws.
		try {
			handleConsumerFinish(responseStatusCode, span);
		} finally {
			if (scope != null) {
				scope.close();
			}
		}
	}
}
