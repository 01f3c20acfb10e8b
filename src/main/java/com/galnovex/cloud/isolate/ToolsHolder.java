/*
 * Builds one shared tracing stack when the class is first loaded and exposes its parts through
 * static fields and accessors. The static block creates a Kafka sender and an asynchronous span
 * reporter, then a Brave Tracing that reports through them. It also creates an IrisSampler and an
 * IrisTracer wired to that Tracing and to a YyeyeConfig. Request-path code such as the
 * after-execute processor obtains the tracer through getIris_tracer. The setters let other code
 * replace components after this initialisation.
 */
package com.galnovex.cloud.isolate;

import brave.Tracing;
import brave.propagation.CurrentTraceContext;
import brave.spring.beans.AsyncReporterFactoryBean;

import com.galnovex.cloud.config.YyeyeConfig;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.sampler.IrisSampler;
import com.galnovex.cloud.tracer.IrisTracer;

import java.util.concurrent.TimeUnit;

import zipkin.Span;
import zipkin.reporter.AsyncReporter;
import zipkin.reporter.Reporter;
import zipkin.reporter.kafka08.KafkaSender;

public class ToolsHolder {
	
	  public static IrisTracer iris_tracer;
	  
	  public static IrisSampler sampler;
	  
	  public static AsyncReporterFactoryBean reporter_factory_bean;
	  
	  public static String kafkaTopic ;
	  
	  public static KafkaSender sender;
	  
	  public static Reporter<Span> repoter;
	  
	  public static Tracing tracing;
	  
	  public static YyeyeConfig  yyeyeConfig;

	  /** Why the static block below failed, if it did. */
	  private static Exception initError;

	  public ToolsHolder(){
		  
	  }
	  static{
		  // Any failure here is printed and kept. Fields not yet assigned stay null, and
		  // getIris_tracer then throws with this failure as the cause.
		  try{
			  // Broker list, topic and the log flag come from application metadata, each with a
			  // fallback default.
			  String kafkaip= AppRuntimeEnvironment.getMetainfo("yyeye.kafka.ip", "10.3.7.205:9092,10.3.15.215:9092,10.3.15.223:9092");
			  kafkaTopic =AppRuntimeEnvironment.getMetainfo("span.kafka.topic", "zipkin");
			  boolean log =Boolean.valueOf(AppRuntimeEnvironment.getMetainfo("span.trace.log", "false"));
			sender = KafkaSender.builder().topic(kafkaTopic).bootstrapServers(kafkaip).build();
			AsyncReporter.Builder builder =  AsyncReporter.builder(sender);
			// Bounds how long closing the reporter waits to flush spans still queued, to 500 ms.
			builder.closeTimeout(500, TimeUnit.MILLISECONDS);
			repoter = builder.build();
			
			// Only the log flag is set here; the other YyeyeConfig fields keep their declared
			// defaults.
			yyeyeConfig = new YyeyeConfig();
			yyeyeConfig.setLog(log);
			
			Tracing.Builder tracbuilder = Tracing.newBuilder();
			// Every span reported through this Tracing carries the application code as its local
			// service name.
			tracbuilder.localServiceName(AppRuntimeEnvironment.getAppCode());
			tracbuilder.reporter(repoter);
			// Keeps the current trace context per thread; IrisTracer.nextSpan reads it to choose
			// between a child span and a new root.
			tracbuilder.currentTraceContext(new CurrentTraceContext.Default());
			
			tracing = tracbuilder.build();
			
			sampler = new IrisSampler();
			
			// Built through setters, so serverName, the parsers and ipAddress stay null.
			// IrisTracer resolves currentTraceContext lazily from tracing.
			iris_tracer = new IrisTracer();
			iris_tracer.setSampler(sampler);
			iris_tracer.setTracing(tracing);
			iris_tracer.setTracer(tracing.tracer());
			iris_tracer.setYyeyeConfig(yyeyeConfig);

		  }catch(Exception e){
			  e.printStackTrace();
			  initError = e;
		  }
	  }

	public static IrisTracer getIris_tracer() {
		// Throws only when the static block failed before the tracer was assigned, with the
		// original failure as the cause. Otherwise it returns whatever the field holds, including
		// a tracer installed through setIris_tracer.
		if (iris_tracer == null && initError != null) {
			throw new IllegalStateException("tracer could not be built", initError);
		}
		return iris_tracer;
	}

	public static void setIris_tracer(IrisTracer iris_tracer) {
		ToolsHolder.iris_tracer = iris_tracer;
	}

	public static IrisSampler getSampler() {
		return sampler;
	}

	public static void setSampler(IrisSampler sampler) {
		ToolsHolder.sampler = sampler;
	}

	public static AsyncReporterFactoryBean getReporter_factory_bean() {
		return reporter_factory_bean;
	}

	public static void setReporter_factory_bean(AsyncReporterFactoryBean reporter_factory_bean) {
		ToolsHolder.reporter_factory_bean = reporter_factory_bean;
	}

	public static KafkaSender getSender() {
		return sender;
	}

	public static void setSender(KafkaSender sender) {
		ToolsHolder.sender = sender;
	}
	
}
