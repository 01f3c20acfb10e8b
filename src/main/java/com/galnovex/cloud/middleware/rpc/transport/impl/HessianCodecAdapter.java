/*
 * Encodes invocations and results with Hessian and decodes them, using two serializer factories.
 * Outgoing data and responses use an unrestricted factory. Incoming requests go through
 * requestSerializerFactory, whose allow-list is built once in a static block by walking the
 * generic parameter types of the methods of the classes RemoteCallFinder returns. Encode failures
 * are rethrown as RuntimeException with the original stack, a failing result decode comes back as
 * an ExecuteResult holding the exception, and a failing request decode becomes
 * IllegalArgumentException.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.caucho.hessian.io.ClassFactory;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.SerializerFactory;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.transport.ICodecAdapter;
import com.galnovex.cloud.scan.RemoteCallFinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianCodecAdapter implements ICodecAdapter {
	private static final Logger logger = LoggerFactory.getLogger(HessianCodecAdapter.class);
	/**
	 * Shared by both encoders and the result decoder; no allow-list is set on it here.
	 */
	private static final SerializerFactory serializerFactory = new SerializerFactory();
	/**
	 * Reads requests. Of the classes a stream names, Hessian builds only the invocation, the classes
	 * that the parameters of the @RemoteCall interfaces' methods are made of, and those its own
	 * allow-list admits (java.*); it reads any other as a map.
	 */
	private static final SerializerFactory requestSerializerFactory = new SerializerFactory();
	static {
		ClassFactory classFactory = requestSerializerFactory.getClassFactory();
		// Restriction starts only once this is on; the invocation class is allowed explicitly
		// because decodeRemoteInvocation expects it as the root object.
		classFactory.setWhitelist(true);
		classFactory.allow(RemoteInvocation.class.getName());
		// One set across all methods, so a type appearing in many signatures is walked once.
		Set<Type> seen = new HashSet<Type>();
		for (Class<?> cls : RemoteCallFinder.getAllRemoteCallClass()) {
			// For an interface, getMethods also returns the public methods of its
			// super-interfaces, so their parameters are covered too.
			for (Method method : cls.getMethods()) {
				for (Type type : method.getGenericParameterTypes()) {
					allow(classFactory, type, seen);
				}
			}
		}
	}

	/**
	 * Allows the classes a value of the type is made of: outside java.*, the class with the types of
	 * its fields and superclass; the type arguments, bounds and array elements.
	 */
	private static void allow(ClassFactory classFactory, Type type, Set<Type> seen) {
		// Set.add returns false for a type already walked, which ends recursion on cycles such as
		// a Node class with a Node field.
		if (!seen.add(type)) {
			return;
		}
		if (type instanceof ParameterizedType) {
			// Example: List<Order> allows nothing for List, a java.* class, but walks Order and
			// the types of its fields.
			allow(classFactory, ((ParameterizedType) type).getRawType(), seen);
			for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
				allow(classFactory, arg, seen);
			}
		} else if (type instanceof GenericArrayType) {
			allow(classFactory, ((GenericArrayType) type).getGenericComponentType(), seen);
		} else if (type instanceof WildcardType) {
			// For ? extends Order the bound Order is walked; a bare ? yields Object, which the
			// java.* check skips.
			for (Type bound : ((WildcardType) type).getUpperBounds()) {
				allow(classFactory, bound, seen);
			}
		} else if (type instanceof TypeVariable) {
			for (Type bound : ((TypeVariable<?>) type).getBounds()) {
				allow(classFactory, bound, seen);
			}
		} else if (type instanceof Class) {
			Class<?> cls = (Class<?>) type;
			if (cls.isArray()) {
				// Example: Order[] allows Order; primitive arrays end at the primitive, which
				// allows nothing.
				allow(classFactory, cls.getComponentType(), seen);
			} else if (!cls.isPrimitive() && !cls.getName().startsWith("java.")) {
				// a pattern, in which only '.' and '*' stand for themselves
				classFactory.allow(cls.getName().replace("$", "\\$"));
				// Only fields declared on this class are walked here; inherited ones are reached
				// through the superclass step below.
				for (Field field : cls.getDeclaredFields()) {
					// The mask test is zero only when the field is neither static nor transient.
					if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
						allow(classFactory, field.getGenericType(), seen);
					}
				}
				// Interfaces have no superclass and return null; a class chain ends at a java.*
				// class such as Object, which stops the walk.
				if (cls.getGenericSuperclass() != null) {
					allow(classFactory, cls.getGenericSuperclass(), seen);
				}
			}
		}
	}

	/**
	 * 编码将对象RemoteInvocation编码 writeTarget
	 *
	 * @param invocation
	 *            RemoteInvocation
	 */
	@Override
	public void encode(RemoteInvocation invocation, OutputStream out) {
		// A fresh HessianOutput per call over the caller's stream; the stream is not closed here
		// and stays the caller's.
		HessianOutput hout = new HessianOutput();
		hout.setSerializerFactory(serializerFactory);
		hout.init(out);
		try {
			hout.writeObject(invocation);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Only the message and stack trace are copied; the IOException is not kept as cause.
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	@Override
	public void encode(ExecuteResult result, OutputStream out) {
		HessianOutput hout = new HessianOutput();
		hout.setSerializerFactory(serializerFactory);
		hout.init(out);
		try {
			hout.writeObject(result);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

	}

	/**
	 * 解码ExecuteResult内容 InputStream
	 *
	 * @return ExecuteResult
	 */
	@Override
	public ExecuteResult decodeRemoteInvocationResult(InputStream in) {
		HessianInput hin = new HessianInput();
		hin.setSerializerFactory(serializerFactory);
		hin.init(in);
		try {
			// A root object of another type fails this cast with a ClassCastException, which this
			// catch does not handle.
			return (ExecuteResult) hin.readObject();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Read failures come back as a result carrying the exception instead of a throw, so
			// callers must check the result for it.
			ExecuteResult result = new ExecuteResult();
			result.setException(e);
			return result;
		}
	}

	/**
	 * 获得传输协议 String
	 *
	 * @return 传输协议
	 */
	@Override
	public String getProto() {
		return "application/octet-stream";
	}

	/**
	 * 解码请求内容 InputStream
	 *
	 * @return RemoteInvocation
	 */
	@Override
	public RemoteInvocation decodeRemoteInvocation(InputStream in) {
		HessianInput hin = new HessianInput();
		// Only request decoding uses the restricted factory.
		hin.setSerializerFactory(requestSerializerFactory);
		hin.init(in);
		try {
			return (RemoteInvocation) hin.readObject();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// Unlike the result decoder, a bad request is thrown, as IllegalArgumentException with
			// only the message.
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
