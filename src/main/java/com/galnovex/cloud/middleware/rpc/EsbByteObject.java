/*
 * Serializable holder for encoded message bytes; it keeps and returns the caller's array itself.
 */
package com.galnovex.cloud.middleware.rpc;

import java.io.Serializable;

/**
 * An encoded ESB message.
 */
public class EsbByteObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] buffer;

	public EsbByteObject(byte[] buffer) {
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}
}
