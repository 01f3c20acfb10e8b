package com.galnovex.cloud.mwclient;

import javax.servlet.ServletContext;

/**
 * A servlet context that wraps the container's own.
 */
public abstract class MwServletContextWarpper implements ServletContext {

	public abstract ServletContext getContext();
}
