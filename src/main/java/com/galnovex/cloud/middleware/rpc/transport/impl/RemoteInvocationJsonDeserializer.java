/*
 * Reads a RemoteInvocation from JSON: the method name and an attributes map, then the parameter
 * types and arguments. Types and arguments come from top-level arrays when present, and otherwise
 * from the "param_types" and "arguments" attributes, which hold JSON arrays as strings. Type names
 * go through ParamClassUtil. Each argument is then read as its declared class, or as the full
 * generic type from getReferenceClassByName when the service interface's method declares that
 * parameter as parameterized. Two static concurrent maps, shared by all instances, cache classes
 * by name and JavaTypes by method and parameter.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class RemoteInvocationJsonDeserializer extends JsonDeserializer<RemoteInvocation> {
	private static final Logger logger = LoggerFactory.getLogger(RemoteInvocationJsonDeserializer.class);

	protected ObjectMapper mapper;
	// Seeded with primitive names, which Class.forName cannot load, and grown with every other
	// name getClassByName loads.
	private static Map<String, Class<?>> PRIMITIVE_TYPE = Maps.newConcurrentMap();
	// Keyed by the method's generic signature plus the parameter index.
	private static Map<String, JavaType> REFERENCE_MAP = Maps.newConcurrentMap();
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

	// Example: "int" returns int.class from the map; "java.util.Date" misses, loads through
	// Class.forName and is stored so later calls skip the load. A failed load throws and stores
	// nothing.
	public static Class<?> getClassByName(String className) throws ClassNotFoundException {
		Class<?> cls = PRIMITIVE_TYPE.get(className);
		if (null == cls) {
			cls = Class.forName(className);
			PRIMITIVE_TYPE.put(className, cls);
		}

		return cls;
	}

	/**
	 * 获取带泛型的对象
	 *
	 * @param param_index
	 * @param remoteInvocation
	 * @return
	 */
	public JavaType getReferenceClassByName(Integer param_index, RemoteInvocation remoteInvocation) {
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
			// Lookup failures are only logged and leave genericMethod null, which the try below
			// turns into a null result.
			methodClass = Class.forName((String) remoteInvocation.getAttribute("ServiceInterface"));
			// getMethod matches the exact parameter classes, so the types must already be set on
			// the invocation, as deserialize does before reading arguments.
			genericMethod = methodClass.getMethod(remoteInvocation.getMethodName(), remoteInvocation.getParameterTypes());
		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e1) {
			logger.error("无法找到远程调用参数中 对应的类或者方法", e1);
		}

		Class<?> generic_cls = remoteInvocation.getParameterTypes()[param_index];

		boolean isGeneric = false;
		ParameterizedType pType = null;
		try {
			// A plain class parameter such as int throws ClassCastException, and a null
			// genericMethod throws NullPointerException; both are swallowed and leave isGeneric
			// false.
			pType = (ParameterizedType) genericMethod.getGenericParameterTypes()[param_index];
			isGeneric = true;
		} catch (Exception e) {

		}

		if (isGeneric) {
			String methodName = genericMethod.toGenericString();
			// Example: for the second parameter of save(java.util.List<Order>), the key is the
			// method's generic string followed by ".1".
			sb.append(methodName).append(".").append(param_index);

			// Each actual argument becomes a JavaType, so List<Order> gives a single element type
			// Order.
			Type[] type_list = pType.getActualTypeArguments();
			JavaType[] sub_generic_array = null;

			if (type_list.length > 0) {
				sub_generic_array = new JavaType[type_list.length];
				for (int i = 0; i < type_list.length; i++) {
					// a type argument may itself be generic or a wildcard, e.g. List<Map<String, Object>>
					sub_generic_array[i] = mapper.getTypeFactory().constructType(type_list[i]);
				}
			}
			referncen_key = sb.toString();
			valueType = REFERENCE_MAP.get(referncen_key);
			if (valueType == null) {
				// The raw class comes from the invocation's parameter types and the type arguments
				// from the method, e.g. List with [Order] gives List<Order>.
				valueType = mapper.getTypeFactory().constructParametricType(generic_cls, sub_generic_array);
				REFERENCE_MAP.put(referncen_key, valueType);
			}
		}
		if (StringUtils.isNotBlank(referncen_key) && (valueType != null)) {
			REFERENCE_MAP.put(referncen_key, valueType);
		}

		return valueType;
	}

	public RemoteInvocationJsonDeserializer(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public RemoteInvocation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		RemoteInvocation remoteInvocation = new RemoteInvocation();
		// methodName is required: a missing field makes get return null and asText throw
		// NullPointerException.
		remoteInvocation.setMethodName(node.get("methodName").asText());
		// 首先处理attributes字段
		JsonNode attributeNodes = node.get("attributes");
		// map<string,object> value object 可能为字符串哦
		JavaType valueType = mapper.getTypeFactory().constructParametricType(HashMap.class, String.class, Object.class);
		// Values stay as plain JSON-typed objects; a missing attributes field fails here with
		// NullPointerException.
		Map<String, Serializable> attributes = mapper.readValue(attributeNodes.traverse(), valueType);
		remoteInvocation.setAttributes(attributes);
		// 先处理parameterTypes参数,再根据attributes
		List<Class<?>> parameterTypesList = new ArrayList<Class<?>>();
		List<Object> argumentList = new ArrayList<>();
		JsonNode parameterTypes = node.get("parameterTypes");
		JsonNode argumentNodes = node.get("arguments");
		String[] param_Types_array = null;// 字符串类型
		String[] param_argument_array = null;// 字符串类型

		// Top-level parameterTypes win; the attribute string is used only when that array is
		// absent or empty.
		if (parameterTypes != null && parameterTypes.size() > 0) {
			Iterator<JsonNode> parameterTypesIt = parameterTypes.elements();
			int i = 0;
			while (parameterTypesIt.hasNext()) {
				String parameterTypeClz = parameterTypesIt.next().asText();
				Class<?> parameterType = null;
				try {
					parameterType = ParamClassUtil.getDeclaredClassByName(parameterTypeClz, remoteInvocation);
					parameterTypesList.add(parameterType);
					i++;
				} catch (ClassNotFoundException e) {
					logger.error("", e);
					// Any type name that cannot be loaded aborts the whole read.
					throw new IllegalArgumentException(e.getMessage());
				}
			}
		} else {

			// The attribute must be a string, e.g. "[\"java.lang.String\",\"int\"]"; any other
			// value type fails the cast.
			String parameterTypesStr = (String) attributes.get("param_types");
			if (StringUtils.isNotBlank(parameterTypesStr)) {
				param_Types_array = mapper.readValue(parameterTypesStr, String[].class);
				for (int i = 0; i < param_Types_array.length; i++) {
					String parameterTypeClz = param_Types_array[i];
					Class<?> parameterType = null;
					try {
						parameterType = ParamClassUtil.getDeclaredClassByName(parameterTypeClz, remoteInvocation);
						parameterTypesList.add(parameterType);
					} catch (ClassNotFoundException e) {
						logger.error("", e);
						throw new IllegalArgumentException(e.getMessage());
					}
				}
			}
		}

		// parameter types
		Class<?>[] parameterTypesArray = parameterTypesList.toArray(new Class[] {});
		remoteInvocation.setParameterTypes(parameterTypesArray);
		// argument
		// 优先使用arguments节点, 否则使用attributes中的arguments
		if (parameterTypesList.size() > 0) {
			// An empty arguments array counts as absent and falls back to the attribute.
			if (argumentNodes != null && argumentNodes.size() > 0) {
				for (int j = 0; j < parameterTypesArray.length; j++) {
					Class<?> parameterType = null;
					parameterType = parameterTypesArray[j];
					// Fewer argument nodes than types pads the tail with null, keeping arguments
					// aligned to parameter positions; nodes beyond the types are ignored.
					if ((argumentNodes != null) && argumentNodes.has(j)) {
						JsonNode argumentNode = argumentNodes.get(j);
						// 根据参数的泛型类型转换真正的参数类型
						JavaType genericJavaType = getReferenceClassByName(j, remoteInvocation);
						if (genericJavaType != null) {
							argumentList.add(mapper.readValue(argumentNode.traverse(), genericJavaType));
						} else {
							argumentList.add(mapper.readValue(argumentNode.traverse(), parameterType));
						}

					} else {
						argumentList.add(null);
					}
				}

			} else {
				String argumentStr = (String) attributes.get("arguments");
				if (StringUtils.isNotBlank(argumentStr)) {
					// Each element is its own JSON text, e.g. "5" or "[{\"id\":1}]", parsed again
					// against the parameter's type.
					param_argument_array = mapper.readValue(argumentStr, String[].class);
					for (int j = 0; j < parameterTypesArray.length; j++) {
						Class<?> parameterType = null;
						parameterType = parameterTypesArray[j];
						if ((param_argument_array != null) && param_argument_array.length > j) {
							// 根据参数的泛型类型转换真正的参数类型
							JavaType genericJavaType = getReferenceClassByName(j, remoteInvocation);
							if (genericJavaType != null) {
								argumentList.add(mapper.readValue(param_argument_array[j], genericJavaType));
							} else {
								argumentList.add(mapper.readValue(param_argument_array[j], parameterType));
							}

						} else {
							argumentList.add(null);
						}
					}

				}

			}

		}

		// Example: types [String, int] with arguments ["a", 5] give two arguments; types with no
		// argument source give an empty array while the types stay set.
		remoteInvocation.setArguments(argumentList.toArray(new Object[] {}));
		return remoteInvocation;

	}
}
