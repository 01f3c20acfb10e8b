/*
 * Lets callers tag whatever span is current on the thread, or a fresh span from the shared tracer
 * when none is current.
 */
package com.galnovex.cloud.tracer;

import brave.Span;

import com.galnovex.cloud.isolate.ToolsHolder;
import com.galnovex.cloud.yyeye.itf.ITracePublicService;

public class TracePublicService implements ITracePublicService {

	@Override
	public void tag(String key, String value) {
		IrisTracer irisTracer = ToolsHolder.getIris_tracer();
		Span span = irisTracer.getTracer().currentSpan();
		if(null==span){
			span=irisTracer.getTracer().nextSpan();
		}
		span.tag(key, value);
	}
	
	

}
