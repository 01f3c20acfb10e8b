/*
 * Resolves methods, classes and their generic types into Jackson JavaType values, caching results
 * in static concurrent maps keyed by dotted name strings. getJavaType is the shared step: the
 * parameter and return lookups pass it a raw class with its generic form, and it builds a
 * parametric type from the type arguments. The overload that takes argument values also binds a
 * method type variable to a Class argument. Entries are never removed, and concurrent misses may
 * compute the same value twice, in which case the last put wins.
 */
package com.galnovex.cloud.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionUtils {
	private static final Logger logger = LoggerFactory.getLogger(ReflectionUtils.class);

	private static final String SEPARATOR = ".";

	public static final JavaType STRING_JAVA_TYPE = TypeFactory.defaultInstance().constructType(String.class);

	private static final ConcurrentHashMap<String, Class<?>> CLASS_CACHE = new ConcurrentHashMap<String, Class<?>>();

	private static final ConcurrentHashMap<String, JavaType> TYPE_CACHE = new ConcurrentHashMap<String, JavaType>();

	private static final ConcurrentHashMap<String, JavaType> METHOD_RETURN_JAVATYPE_CACHE = new ConcurrentHashMap<String, JavaType>();

	private static final ConcurrentHashMap<String, JavaType[]> METHOD_PARAM_JAVATYPES_CACHE = new ConcurrentHashMap<String, JavaType[]>();

	private static final ConcurrentHashMap<String, Method> UNIQUE_METHOD_CACHE = new ConcurrentHashMap<String, Method>();

	/**
	 * Matches by name alone across the public methods from getMethods, inherited ones included. It
	 * returns null when two or more share the name, e.g. overloads foo(int) and foo(String), so
	 * such names need lookup by parameter types.
	 */
	public static Method getUniqueMethod(Class<?> serviceClass, String methodName) {
		String key = new StringBuilder(serviceClass.getName()).append(".").append(methodName).toString();
		Method targetMethod = UNIQUE_METHOD_CACHE.get(key);
		if (null != targetMethod) {
			return targetMethod;
		}
		Method[] methods = serviceClass.getMethods();
		for (Method method : methods) {
			if (method.getName().equals(methodName)) {
				if (null != targetMethod) {
					// 方法不唯一 返回null
					return null;
				}
				targetMethod = method;
			}
		}
		// If no method matched, targetMethod is still null, which is returned but not cached.
		if (null != targetMethod) {
			UNIQUE_METHOD_CACHE.put(key, targetMethod);
		}
		return targetMethod;
	}

	/**
	 * Builds one JavaType per declared parameter and keeps generic arguments, so a List<String>
	 * parameter yields List<String> rather than a raw List. parameterTypes must be the erased
	 * parameter types in order. A passed targetMethod is used as is and must match them, because
	 * the key is built from parameterTypes only.
	 */
	public static JavaType[] getMethodParamJavaTypes(String methodName, Class<?> serviceClass, Method targetMethod, Class<?>[] parameterTypes)
			throws NoSuchMethodException {
		// The key holds the class, method and parameter type names, e.g.
		// "a.B.foo.java.lang.String.int.".
		StringBuilder keyBuilder = new StringBuilder(serviceClass.getName()).append(SEPARATOR).append(methodName).append(".");
		for (Class<?> pt : parameterTypes) {
			keyBuilder.append(pt.getName()).append(".");
		}
		String key = keyBuilder.toString();
		JavaType[] genericParameterJavaTypes = METHOD_PARAM_JAVATYPES_CACHE.get(key);
		if (null != genericParameterJavaTypes) {
			return genericParameterJavaTypes;
		}
		if (null == targetMethod) {
			// getMethod throws NoSuchMethodException when no public method has exactly these
			// types, and nothing is cached then.
			targetMethod = serviceClass.getMethod(methodName, parameterTypes);
		}
		Type[] genericParameterTypes = targetMethod.getGenericParameterTypes();
		genericParameterJavaTypes = new JavaType[genericParameterTypes.length];
		for (int i = 0; i < genericParameterJavaTypes.length; i++) {
			genericParameterJavaTypes[i] = getJavaType(parameterTypes[i], genericParameterTypes[i]);
		}
		METHOD_PARAM_JAVATYPES_CACHE.put(key, genericParameterJavaTypes);
		logger.info("加入缓存[METHOD_PARAM_JAVATYPES_CACHE],key:{},valueSize:{}", key, genericParameterJavaTypes.length);
		return genericParameterJavaTypes;
	}

	/**
	 * Not cached, because the result can depend on argument values. Example: for <T> List<T>
	 * find(Class<T> c) called with String.class, T maps to String and the result is List<String>.
	 */
	public static JavaType getMethodReturnJavaType(String methodName, Class<?> serviceInterface, Class<?>[] parameterTypes, Object[] parameters)
			throws NoSuchMethodException {
		Method method = serviceInterface.getMethod(methodName, parameterTypes);
		Type genericType = method.getGenericReturnType();
		Map<String, Class<?>> typeVars = new HashMap<String, Class<?>>();
		Type[] genericParameterTypes = method.getGenericParameterTypes();
		for (int j = 0; j < parameterTypes.length; j++) {
			Class<?> parameterType = parameterTypes[j];
			// A null argument here puts null in the map, which then behaves like an unbound
			// variable.
			if (parameterType == Class.class && genericParameterTypes[j] instanceof ParameterizedType) {
				// The method's type variable in Class<E>, whatever its name, is the class passed.
				Type var = ((ParameterizedType) genericParameterTypes[j]).getActualTypeArguments()[0];
				if (var instanceof TypeVariable) {
					typeVars.put(((TypeVariable<?>) var).getName(), (Class) parameters[j]);
				}
			}
		}
		if (genericType instanceof ParameterizedType) {
			Type[] args = ((ParameterizedType) genericType).getActualTypeArguments();
			JavaType[] typeArgs = new JavaType[args.length];
			for (int i = 0; i < typeArgs.length; i++) {
				Type arg = args[i];
				// Only top-level arguments are substituted, so a variable nested deeper, as in
				// List<Map<String,T>>, reaches TypeFactory unresolved.
				if (arg instanceof TypeVariable) {
					String name = ((TypeVariable) arg).getName();
					Class<?> clz = typeVars.get(name);
					// a variable no Class argument gives stays as declared
					typeArgs[i] = TypeFactory.defaultInstance().constructType(null != clz ? clz : arg);
				} else {
					typeArgs[i] = TypeFactory.defaultInstance().constructType(arg);
				}
			}
			return TypeFactory.defaultInstance().constructParametricType(method.getReturnType(), typeArgs);

		}
		return getJavaType(method.getReturnType(), method.getGenericReturnType());
	}

	/**
	 * Cached by interface, method name and the caller-supplied parameterTypesStr.
	 */
	public static JavaType getMethodReturnJavaType(String methodName, String parameterTypesStr, Class<?>[] parameterTypes, Class<?> serviceInterface)
			throws NoSuchMethodException {
		// Calls with the same parameterTypesStr but different parameterTypes share one entry, so
		// the string must identify those types uniquely.
		String key = new StringBuilder(serviceInterface.getName()).append(SEPARATOR).append(methodName).append(".").append(parameterTypesStr).toString();
		JavaType returnJavaType = METHOD_RETURN_JAVATYPE_CACHE.get(key);
		if (null != returnJavaType) {
			return returnJavaType;
		}
		Method method = serviceInterface.getMethod(methodName, parameterTypes);
		returnJavaType = getJavaType(method.getReturnType(), method.getGenericReturnType());
		METHOD_RETURN_JAVATYPE_CACHE.put(key, returnJavaType);
		return returnJavaType;
	}

	public static JavaType getJavaType(Class<?> cls, Type genericType) {
		// Joins the raw class name with the generic type's string form, e.g.
		// "java.util.List.java.util.List<java.lang.String>".
		String key = new StringBuilder(cls.getName()).append(".").append(genericType.toString()).toString();
		JavaType jsonJavaType = TYPE_CACHE.get(key);
		if (null != jsonJavaType) {
			return jsonJavaType;
		}
		// Each argument goes to TypeFactory whole, so Map<String, List<Long>> keeps its full
		// structure. A bare type variable or a generic array takes the else branch and is built
		// from the raw class alone.
		if (genericType instanceof ParameterizedType) {
			// 带泛型的类型
			Type[] typeArguments = ((ParameterizedType) genericType).getActualTypeArguments();
			JavaType[] typeArgs = new JavaType[typeArguments.length];
			for (int i = 0; i < typeArguments.length; i++) {
				typeArgs[i] = TypeFactory.defaultInstance().constructType(typeArguments[i]);
			}
			jsonJavaType = TypeFactory.defaultInstance().constructParametricType(cls, typeArgs);
		} else {
			// 普通java类(非泛型)
			jsonJavaType = TypeFactory.defaultInstance().constructType(cls);
		}
		TYPE_CACHE.put(key, jsonJavaType);
		return jsonJavaType;
	}

	/**
	 * Class.forName uses the defining loader of ReflectionUtils, not the thread context loader. A
	 * failed lookup is logged, is not cached, and is rethrown as a RuntimeException.
	 */
	public static Class<?> getClassByName(String clsName) {
		Class<?> ret = CLASS_CACHE.get(clsName);
		if (null != ret) {
			return ret;
		}
		try {
			ret = Class.forName(clsName);
			CLASS_CACHE.put(clsName, ret);
		} catch (Exception e) {
			logger.error("类未找到.", e);
			throw new RuntimeException(e);
		}
		return ret;
	}
}
