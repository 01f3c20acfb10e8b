/*
 * Resolves the classes and Jackson types used to read RPC call arguments. getClassByName maps
 * names to classes, seeding primitive names and caching each class it loads;
 * getDeclaredClassByName limits names to parameter types of the invoked method on a @RemoteCall
 * interface. getReferenceClassByName rebuilds one parameter's generic type from the interface
 * method signature and caches it per method and index in a static concurrent map.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.middleware.rpc.RemoteCall;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamClassUtil {
	/**
	 * Class.forName cannot resolve names such as "int", so primitives are seeded here;
	 * getClassByName also stores every class it loads.
	 */
	private static Map<String, Class<?>> PRIMITIVE_TYPE = Maps.newConcurrentMap();
	/**
	 * Keyed by the method's generic signature, a dot and the parameter index.
	 */
	private static Map<String, JavaType> REFERENCE_MAP = Maps.newConcurrentMap();
	private static final Logger logger = LoggerFactory.getLogger(ParamClassUtil.class);
	static {
		PRIMITIVE_TYPE.put("byte", byte.class);
		PRIMITIVE_TYPE.put("short", short.class);
		PRIMITIVE_TYPE.put("int", int.class);
		PRIMITIVE_TYPE.put("long", long.class);
		PRIMITIVE_TYPE.put("char", char.class);
		PRIMITIVE_TYPE.put("float", float.class);
		PRIMITIVE_TYPE.put("double", double.class);
		PRIMITIVE_TYPE.put("boolean", boolean.class);
		PRIMITIVE_TYPE.put("void", void.class);
	}

	public static Class<?> getClassByName(String className) throws ClassNotFoundException {
		Class<?> cls = PRIMITIVE_TYPE.get(className);
		if (null == cls) {
			// An unknown name throws ClassNotFoundException here, and nothing is cached for it.
			cls = Class.forName(className);
			PRIMITIVE_TYPE.put(className, cls);
		}

		return cls;
	}

	/**
	 * The parameter type of that name that a method of the invoked name declares in the request's
	 * ServiceInterface, a @RemoteCall interface. Any other name throws, so that no class the caller
	 * alone names is built from its arguments.
	 */
	public static Class<?> getDeclaredClassByName(String className, RemoteInvocation remoteInvocation) throws ClassNotFoundException {
		String serviceInterface = (String) remoteInvocation.getAttribute("ServiceInterface");
		Class<?> methodClass = serviceInterface == null ? null : getClassByName(serviceInterface);
		// Without a @RemoteCall annotation on the interface, every name ends in the exception
		// below.
		if (methodClass != null && methodClass.isAnnotationPresent(RemoteCall.class)) {
			for (Method method : methodClass.getMethods()) {
				// All overloads sharing the invoked name are scanned, so a parameter type of any
				// of them is accepted.
				if (method.getName().equals(remoteInvocation.getMethodName())) {
					for (Class<?> cls : method.getParameterTypes()) {
						if (cls.getName().equals(className)) {
							return cls;
						}
					}
				}
			}
		}
		throw new ClassNotFoundException(className + " is no parameter type of " + serviceInterface + "." + remoteInvocation.getMethodName());
	}

	/**
	 * 获取带泛型的对象
	 *
	 * @param param_index
	 * @param remoteInvocation
	 * @param mapper
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static JavaType getReferenceClassByName(Integer param_index, RemoteInvocation remoteInvocation, ObjectMapper mapper) {
		StringBuilder sb = new StringBuilder();
		JavaType valueType = null;
		Class<?> methodClass = null;
		Method genericMethod = null;
		String referncen_key = null;
		// Without the interface name the generic types are unknown; the declared classes are used.
		if (remoteInvocation.getAttribute("ServiceInterface") == null) {
			return null;
		}
		try {
			methodClass = Class.forName((String) remoteInvocation.getAttribute("ServiceInterface"));
			// Looks up the public method whose parameter types exactly match those sent in the
			// invocation; on failure genericMethod stays null.
			genericMethod = methodClass.getMethod(remoteInvocation.getMethodName(), remoteInvocation.getParameterTypes());
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e1) {
			logger.error("无法找到远程调用参数中 对应的类或者方法", e1);
		}

		// param_index must lie within the sent parameter types, or an
		// ArrayIndexOutOfBoundsException escapes.
		Class<?> generic_cls = remoteInvocation.getParameterTypes()[param_index];

		boolean isGeneric = false;
		ParameterizedType pType = null;
		try {
			// A plain parameter such as String fails this cast, and a null genericMethod throws
			// here; both leave isGeneric false, so null is returned.
			pType = (ParameterizedType) genericMethod.getGenericParameterTypes()[param_index];
			isGeneric = true;
		} catch (Exception e) {

		}

		if (isGeneric) {
			String methodName = genericMethod.toGenericString();
			// For save(List<String>) at index 0, the key is its toGenericString text followed by
			// ".0".
			sb.append(methodName).append(".").append(param_index);

			Type[] type_list = pType.getActualTypeArguments();
			JavaType[] sub_generic_array = null;

			if (type_list.length > 0) {
				sub_generic_array = new JavaType[type_list.length];
				for (int i = 0; i < type_list.length; i++) {
					// a type argument may itself be generic or a wildcard, e.g. List<Map<String, Object>>
					sub_generic_array[i] = mapper.getTypeFactory().constructType(type_list[i]);
				}
			}
			// The type arguments above are built before the cache lookup, so only
			// constructParametricType is skipped on a hit.
			referncen_key = sb.toString();
			valueType = REFERENCE_MAP.get(referncen_key);
			if (valueType == null) {
				// The raw class comes from the invocation; for example, List.class with [String]
				// yields List<String>.
				valueType = mapper.getTypeFactory().constructParametricType(generic_cls, sub_generic_array);
				REFERENCE_MAP.put(referncen_key, valueType);
			}
		}
		if (StringUtils.isNotBlank(referncen_key) && (valueType != null)) {
			REFERENCE_MAP.put(referncen_key, valueType);
		}

		return valueType;
	}
}
