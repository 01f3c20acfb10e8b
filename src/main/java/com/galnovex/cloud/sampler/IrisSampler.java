/*
 * Declares trySample, which takes a remote invocation and returns a boxed Boolean.
 */
package com.galnovex.cloud.sampler;

import com.galnovex.cloud.middleware.iris.RemoteInvocation;

public class IrisSampler {
	
	public Boolean trySample(RemoteInvocation request) {
		return null; 
	}
}
