/*
 * Builds descriptive metadata for the current application's RPC interfaces by reflection and
 * uploads it as JSON to a metadata server. scanServices takes the registered remote-call entries
 * and keeps those owned by the current app. It passes each interface to parseInterface, which
 * describes every method and gathers the types the methods use. parseReferenceDtos then describes
 * those types level by level, and getParamsName reads parameter names through a shared Javassist
 * ClassPool. Separately, parseRPC rewrites an interface's bytecode with Spring web annotations,
 * and the HTTP helpers post to paths under one server base URL.
 */
package com.galnovex.cloud.mwclient.servmeta.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.wordnik.swagger.annotations.ApiOperation;
import com.galnovex.cloud.bean.AppInfo;
import com.galnovex.cloud.bean.RemoteCallInfo;
import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.MicURLUtil;
import com.galnovex.cloud.middleware.PostMan;
import com.galnovex.cloud.middleware.rpc.Authentication;
import com.galnovex.cloud.middleware.rpc.IgnoreMethod;
import com.galnovex.cloud.middleware.rpc.RemoteCall;
import com.galnovex.cloud.middleware.utils.JsonUtils;
import com.galnovex.cloud.mw.MwLocator;
import com.galnovex.cloud.mwclient.servmeta.dto.ReferenceObj;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteClass;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteMethod;
import com.galnovex.cloud.reqservice.IAppInfoLookupService;
import com.galnovex.cloud.reqservice.IRemoteCallInfoManagerService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ClassFile;
import javassist.bytecode.CodeAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.LocalVariableAttribute;
import javassist.bytecode.MethodInfo;
import javassist.bytecode.ParameterAnnotationsAttribute;
import javassist.bytecode.annotation.ArrayMemberValue;
import javassist.bytecode.annotation.StringMemberValue;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.reflections.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServMetaUtils {

	/**
	 * Prefixes that Type.toString() puts before a plain class or interface, e.g. "class
	 * com.x.Foo"; reflectGenericType strips them so only the type name remains.
	 */
	private static final String GENERIC_PREFIX_CLASS = "class ";
	private static final String GENERIC_PREFIX_INTERFACE = "interface ";

	private static final Logger logger = LoggerFactory.getLogger(ServMetaUtils.class);
	/**
	 * Base URL read once when the class loads; each HTTP helper below appends its own path and
	 * query to it.
	 */
	private static final String REGISTER_SERVER = MicURLUtil.getServMetaURL();

	private static final Logger LOGGER = LoggerFactory.getLogger(ServMetaUtils.class);
	/**
	 * One default ClassPool shared by parseRPC and getParamsName; class path entries inserted into
	 * it stay for the life of the process.
	 */
	private static final ClassPool pool = ClassPool.getDefault();

	/**
	 * 扫码要排除掉的引入类型前缀
	 */
	private static final String[] excludeTypePrefixes;

	static {
		// Lets the pool find classes visible to the loader of RemoteCall, which may differ from
		// the system loader the default pool starts with.
		LoaderClassPath classPath = new LoaderClassPath(RemoteCall.class.getClassLoader());
		pool.insertClassPath(classPath);
		// 扫码到rpc或者引用类需要排除的类型前缀
		excludeTypePrefixes = new String[] { "java.", "[Ljava.", "javax.", "org.springframework" };
	}

	/**
	 * Returns one RemoteClass for each remote-call entry that belongs to the current app and is
	 * declared on an interface; other entries are logged or skipped.
	 */
	public static List<RemoteClass> scanServices(String packageName, String serviceName) {

		Collection<RemoteCallInfo> rcis = MwLocator.lookup(IRemoteCallInfoManagerService.class).getAllRemoteCallInfo();
		List<RemoteClass> classList = Lists.newArrayList();
		for (RemoteCallInfo rci : rcis) {
			// A fresh set for each interface, so a type used by two interfaces is described in
			// both RemoteClass results.
			Set<String> referenceTypes = Sets.newHashSet(); // 需要剖析的引用类型
			Class<?> javaClass = rci.getInterface();
			RemoteClass remoteClass = null;
			// Entries owned by another app are skipped here, so only services this app provides
			// are described.
			if (!isScanableService(rci)) {
				logger.info(javaClass.getName() + " from consumer,ignore to scan service.");
				continue;
			}

			if (javaClass.isInterface()) {
				remoteClass = parseInterface(javaClass, referenceTypes);
			} else {
				// A class is logged and not described; remoteClass stays null and the check below
				// skips it.
				logger.error("@RemoteCall support Interface only, not support on class:" + javaClass.getName());
			}
			if (remoteClass == null) {
				continue;
			}
			classList.add(remoteClass);

		}

		return classList;
	}

	/**
	 * True only when the entry is non-null, its app name resolves to an AppInfo, and that AppInfo
	 * reports it is the current app.
	 */
	private static boolean isScanableService(RemoteCallInfo rpcinfo) {
		if (rpcinfo == null) {
			return false;
		}
		String tagVal = rpcinfo.getAppUniqName();
		AppInfo app = MwLocator.lookup(IAppInfoLookupService.class).getAppBean(tagVal);
		if (app == null) {
			return false;
		}

		return app.isCurrentApp();
	}

	public static RemoteClass parseInterface(Class<?> javaClass, Set<String> referenceTypes) {

		Set<java.lang.reflect.Method> javaMethods = ReflectionUtils.getAllMethods(javaClass);
		if (CollectionUtils.isEmpty(javaMethods)) {
			return null;
		}

		RemoteClass remoteClass = new RemoteClass();

		// The Swagger @Api on the interface gives the display name and description; without it
		// both stay unset.
		com.wordnik.swagger.annotations.Api classApiOper = javaClass.getAnnotation(com.wordnik.swagger.annotations.Api.class);
		if (classApiOper != null) {
			remoteClass.setName(classApiOper.value());
			remoteClass.setNote(classApiOper.description());
		}

		remoteClass.setClassName(javaClass.getName());

		List<RemoteMethod> methodList = Lists.newArrayList();
		for (java.lang.reflect.Method javaMethod : javaMethods) {
			RemoteMethod remoteMethod = new RemoteMethod();

			IgnoreMethod ignoreMethodAnno = javaMethod.getAnnotation(IgnoreMethod.class);
			if (ignoreMethodAnno != null) {
				continue;
			}

			ApiOperation methodApiOper = javaMethod.getAnnotation(ApiOperation.class);
			if (methodApiOper != null) {
				remoteMethod.setName(methodApiOper.value());
				remoteMethod.setNote(methodApiOper.notes());
			}

			// A method-level @Authentication wins over the one on the interface; with neither, the
			// privilege is "public", otherwise the code of the annotation's value.
			Authentication authenticate = javaMethod.getAnnotation(com.galnovex.cloud.middleware.rpc.Authentication.class);

			if (authenticate == null) {
				authenticate = javaClass.getAnnotation(com.galnovex.cloud.middleware.rpc.Authentication.class);
			}

			if (authenticate == null) {
				remoteMethod.setMethodPrivilege("public");
			} else {
				remoteMethod.setMethodPrivilege(authenticate.value().code());
			}

			Class<?>[] parameterTypes = javaMethod.getParameterTypes();

			// 对于接口没有注解@ApiParam的情况下使用对参数进行自动命名:args0,args1
			String[] paramNames = getParamsName(javaMethod);
			// These arrays run parallel to the parameters: index i always describes parameter i.
			String[] paramDesc = new String[parameterTypes.length];
			boolean[] paramRequired = new boolean[parameterTypes.length];
			String[] paramExampleValue = new String[parameterTypes.length];
			String[] paramMoreRestrictions = new String[parameterTypes.length];

			Type[] genericParameterTypes = javaMethod.getGenericParameterTypes();
			Annotation[][] parameterAnnotations = javaMethod.getParameterAnnotations();

			// 存储参数泛型相关信息
			String[] generics = new String[parameterTypes.length + 1];
			// 存储注解相关信息（未填充）
			String[] annotations = new String[parameterTypes.length + 1];

			// 获取返回类型中的泛型信息
			generics[0] = reflectGenericType(javaMethod.getGenericReturnType());

			// generics has one extra slot: index 0 holds the return type's type arguments and
			// index i+1 holds those of parameter i.
			String[] paramsType = new String[parameterTypes.length];

			for (int i = 0; i < parameterTypes.length; i++) {
				// For an array, the element type is stored, e.g. String[] becomes
				// "java.lang.String", so the reference scan looks at the element class.
				if (parameterTypes[i].isArray()) {
					// 数组类型剖析数组的组件类型
					String componentTypeName = parameterTypes[i].getComponentType().getName();
					logger.info("parameter type of {} is {}.", parameterTypes[i], componentTypeName);
					paramsType[i] = componentTypeName;

				} else {
					paramsType[i] = parameterTypes[i].getName();
				}
				// Holds comma-joined type arguments, e.g. List<Foo> gives "com.x.Foo"; a parameter
				// that is not generic leaves null.
				generics[i + 1] = reflectGenericType(genericParameterTypes[i]);

				// 获取参数上的描述信息
				Annotation[] parameterAnnotation = parameterAnnotations[i];
				if (ArrayUtils.isNotEmpty(parameterAnnotation)) {
					for (Annotation anno : parameterAnnotation) {
						if (anno instanceof com.galnovex.cloud.mwclient.servmeta.annotation.ApiParam) {
							com.galnovex.cloud.mwclient.servmeta.annotation.ApiParam apiParam = (com.galnovex.cloud.mwclient.servmeta.annotation.ApiParam) anno;
							// @ApiParam overrides the name only when one is given, so the name
							// found by getParamsName (e.g. "args0") is kept otherwise; the other
							// fields are copied as they are.
							if (StringUtils.isNotEmpty(apiParam.name())) {
								paramNames[i] = apiParam.name();
							}
							paramDesc[i] = apiParam.description();
							paramRequired[i] = apiParam.required();
							paramExampleValue[i] = apiParam.exampleValue();
							paramMoreRestrictions[i] = apiParam.moreRestrictions();
						}
					}
				}
			}

			// 对于没有配置参数描述的情况下以参数名代替
			for (int i = 0; i < paramDesc.length; i++) {
				// A blank description falls back to the parameter's name, so parameter 0 of an
				// interface method without @ApiParam is described as "args0".
				if (StringUtils.isBlank(paramDesc[i])) {
					paramDesc[i] = paramNames[i];
				}
			}

			com.galnovex.cloud.mwclient.servmeta.annotation.ApiReturnValue apiReturnValue = javaMethod
					.getAnnotation(com.galnovex.cloud.mwclient.servmeta.annotation.ApiReturnValue.class);
			if (null != apiReturnValue) {
				remoteMethod.setReturnName(apiReturnValue.name());
				remoteMethod.setReturnDescription(apiReturnValue.description());
				remoteMethod.setReturnExampleValue(apiReturnValue.exampleValue());
			}
			if (javaMethod.getGenericReturnType() != null) {
				// The generic form keeps type arguments, e.g. "java.util.List<com.x.Foo>"; for a
				// plain class it reads "class com.x.Foo".
				remoteMethod.setReturnType(javaMethod.getGenericReturnType().toString());
			} else {
				remoteMethod.setReturnType(javaMethod.getReturnType().getName());
			}
			remoteMethod.setParamsType(paramsType);
			remoteMethod.setParamsName(paramNames);
			remoteMethod.setParamsDesc(paramDesc);
			remoteMethod.setParamRequired(paramRequired);
			remoteMethod.setParamExampleValue(paramExampleValue);
			remoteMethod.setParamMoreRestrictions(paramMoreRestrictions);

			remoteMethod.setGenerics(generics);
			remoteMethod.setAnnotations(annotations);

			Class<?> returnTypeClass = javaMethod.getReturnType();
			String realReturnType = returnTypeClass.getName();
			// An array return type is reduced to its element class, as for parameters, before it
			// is recorded as a reference.
			if (returnTypeClass.isArray()) {
				realReturnType = javaMethod.getReturnType().getComponentType().getName();
			}

			// 保存泛型和引用类型
			Set<String> reference_generics = new HashSet<>();
			// Each comma-joined generics entry is split so each type name is added on its own,
			// e.g. "java.lang.String,com.x.Foo" adds two names.
			for (String s : generics) {
				if (StringUtils.isNotBlank(s)) {
					String[] typeNames = s.split(",");
					for (String typeName : typeNames) {
						reference_generics.add(typeName);
					}
				}
			}

			// The names still include primitives and JDK types; parseReferenceDtos filters them
			// out before describing anything.
			referenceTypes.add(realReturnType);
			referenceTypes.addAll(Lists.newArrayList(paramsType));
			referenceTypes.addAll(reference_generics);

			String methodSignature = com.galnovex.cloud.utils.MethodUtil.getMethodSignature(javaMethod);
			remoteMethod.setMethodName(methodSignature);

			methodList.add(remoteMethod);
		}

		remoteClass.setMethodList(methodList);
		// The recursion starts with an empty set of already-described types.
		remoteClass.setReferenceList(parseReferenceDtos(referenceTypes, Sets.<String>newHashSet()));

		return remoteClass;
	}

	private static boolean isClassToBeParse(Class<?> javaClass) {
		Annotation[] annotations = javaClass.getAnnotations();
		if (annotations == null || annotations.length == 0) {
			return false;
		}
		for (Annotation annotation : annotations) {
			if ("org.springframework.web.bind.annotation.RestController".equals(annotation.annotationType().getName()) || "org.springframework.stereotype.Controller".equals(annotation.annotationType().getName())) {
				return true;
			}
		}

		return false;

	}

	public static Class<?> parseRPC(String fullClassName, String serviceName, String serviceURL) throws ClassNotFoundException, NotFoundException, CannotCompileException {

		// 将当前的ClassPath转为classPool中可以使用的classPath
		ClassClassPath classPath = new ClassClassPath(ServMetaUtils.class);
		// Inserted again on every call, so the pool's search path grows by one entry each time.
		pool.insertClassPath(classPath);
		CtClass ctClass = pool.getCtClass(fullClassName);
		RemoteCall callAnn = (RemoteCall) ctClass.getAnnotation(RemoteCall.class);
		if (callAnn == null) {
			return null;
		}

		CtMethod[] ctMethods = ctClass.getDeclaredMethods();
		ClassFile ccFile = ctClass.getClassFile();
		ConstPool constPool = ccFile.getConstPool();
		if (ctMethods == null || ctMethods.length == 0) {
			return null;
		}

		// 首先增加接口上的FeignClient注解
		AnnotationsAttribute bodyAttr = new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag);
		javassist.bytecode.annotation.Annotation bodyAnnot = new javassist.bytecode.annotation.Annotation("org.springframework.cloud.netflix.feign.FeignClient", constPool);

		bodyAnnot.addMemberValue("value", new StringMemberValue(serviceName, constPool));
		bodyAnnot.addMemberValue("url", new StringMemberValue(serviceURL, constPool));

		bodyAttr.addAnnotation(bodyAnnot);
		ccFile.addAttribute(bodyAttr);

		for (CtMethod ctMethod : ctMethods) {
			IgnoreMethod ignoreMethodAnno = (IgnoreMethod) ctMethod.getAnnotation(IgnoreMethod.class);
			if (ignoreMethodAnno != null) {
				continue;

			}
			// e.g. class com.x.FooService and method get give the path "com/x/FooService/get".
			String methodMapping = getMethodMappingUrl(ctClass.getName(), ctMethod.getName());

			AnnotationsAttribute methodAttr = new AnnotationsAttribute(constPool, AnnotationsAttribute.visibleTag);
			javassist.bytecode.annotation.Annotation methodAnnot = new javassist.bytecode.annotation.Annotation("org.springframework.web.bind.annotation.RequestMapping", constPool);
			StringMemberValue mappingMemberValue = new StringMemberValue(methodMapping, constPool);
			mappingMemberValue.setValue(methodMapping);
			StringMemberValue[] elements = new StringMemberValue[1];
			elements[0] = mappingMemberValue;

			ArrayMemberValue arrayMemberValue = new ArrayMemberValue(constPool);
			arrayMemberValue.setValue(elements);

			methodAnnot.addMemberValue("value", arrayMemberValue);
			methodAttr.addAnnotation(methodAnnot);
			ctMethod.getMethodInfo().addAttribute(methodAttr);

			// 增加参数注解
			CtClass[] paramTypes = ctMethod.getParameterTypes();
			ParameterAnnotationsAttribute parameterAtrribute = new ParameterAnnotationsAttribute(constPool, ParameterAnnotationsAttribute.visibleTag);
			// The second dimension is 1: each parameter gets exactly one annotation.
			javassist.bytecode.annotation.Annotation[][] paramArrays = new javassist.bytecode.annotation.Annotation[paramTypes.length][1];
			for (int i = 0; i < paramTypes.length; i++) {
				javassist.bytecode.annotation.Annotation paramAnnot = new javassist.bytecode.annotation.Annotation("org.springframework.web.bind.annotation.RequestParam", constPool);
				// "args" + i matches the positional names getParamsName gives interface
				// parameters, so both sides agree on the request parameter names.
				paramAnnot.addMemberValue("value", new StringMemberValue("args" + i, constPool));
				paramArrays[i][0] = paramAnnot;

			}

			parameterAtrribute.setAnnotations(paramArrays);
			ctMethod.getMethodInfo().addAttribute(parameterAtrribute);
		}

		return ctClass.toClass();
	}

	/**
	 * 获取方法的mapping路径
	 *
	 * @param className
	 * @param methodName
	 * @return
	 */
	public static String getMethodMappingUrl(String className, String methodName) {
		// The character class matches dots and apostrophes, and each run of them becomes one
		// slash: "com.x.Foo" gives "com/x/Foo". The endsWith check prevents a double slash when
		// the name ended in such a character.
		String path = className.replaceAll("['.']+", "/");
		if (path.endsWith("/")) {
			path += methodName;
		} else {
			path += "/" + methodName;
		}
		return path;
	}

	/**
	 * A parameterized type gives its type arguments joined by commas, e.g. Map<String, Foo> gives
	 * "java.lang.String,com.x.Foo". A generic array recurses on its component, so List<Foo>[]
	 * gives "com.x.Foo"; any other type gives null.
	 */
	private static String reflectGenericType(Type genericType) {
		if (genericType instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) genericType).getActualTypeArguments();
			if (ArrayUtils.isNotEmpty(types)) {
				StringBuilder ret = new StringBuilder();
				for (Type type : types) {
					String typeStr = StringUtils.removeStart(type.toString(), GENERIC_PREFIX_INTERFACE);
					typeStr = StringUtils.removeStart(typeStr, GENERIC_PREFIX_CLASS);

					ret.append(typeStr).append(",");
				}
				// Drops the trailing comma left by the loop.
				ret.setLength(ret.length() - 1);
				return ret.toString();
			}
		}
		else if (genericType instanceof GenericArrayType) {
			GenericArrayType gat = (GenericArrayType) genericType;
			// 递归剖析数组类型
			return reflectGenericType(gat.getGenericComponentType());
		}
		return null;
	}

	/**
	 * Returns null for a null input. Otherwise it keeps only names that contain a dot, do not
	 * start with an excluded prefix and are not in excludeTypes. For example, "int" is dropped for
	 * having no dot, "java.util.List" by prefix, and "com.x.Foo" is kept unless already parsed.
	 */
	private static Set<String> filterBasicType(Set<String> types, Set<String> excludeTypes) {
		if (null == types) {
			return null;
		}

		if (null == excludeTypes) {
			excludeTypes = Sets.newHashSet();
		}
		Set<String> ret = Sets.newHashSet();
		for (String type : types) {
			if (null == type) {
				continue;
			}
			// 过滤掉非用户类型的，处理其他用户类型
			if (!type.contains(".") || StringUtils.startsWithAny(type, excludeTypePrefixes) || excludeTypes.contains(type)) {
				continue;
			}
			ret.add(type);
		}
		return ret;
	}

	/**
	 * Gathers the declared fields of the class, then those of each superclass in turn, subclass
	 * first; private and static fields are included, and the chain ends where getSuperclass
	 * returns null.
	 */
	private static List<Field> getClassField(Class cls) {
		List<Field> result = new ArrayList<>(10);

		Field[] allFields = cls.getDeclaredFields();

		for (Field f : allFields) {
			result.add(f);
		}
		if (cls.getSuperclass() != null) {
			result.addAll(getClassField(cls.getSuperclass()));
		}
		return result;
	}


	/**
	 * 解析引用的类（参数类型，返回值类型）
	 * 
	 * @param referenceTypes
	 * @param parsedTypes the types described at earlier levels; each type is described once
	 * @return
	 */
	private static List<ReferenceObj> parseReferenceDtos(Set<String> referenceTypes, Set<String> parsedTypes) {

		// 过滤基础类型以及jdk类型
		referenceTypes = filterBasicType(referenceTypes, parsedTypes);
		// Types are marked as parsed before their fields are read, which stops cycles: if A has a
		// field of type B and B one of type A, A is filtered out when B's fields are scanned.
		parsedTypes.addAll(referenceTypes);

		List<ReferenceObj> referenceDtos = Lists.newArrayList();
		// 引用类型对象的父类及引用类型
		Set<String> subReferences = Sets.newHashSet();

		// A class that cannot be loaded or inspected is logged and left out of the result; it
		// stays in parsedTypes, so it is not retried.
		for (String referenceType : referenceTypes) {
			ReferenceObj referenceDto = new ReferenceObj();

			try {

				List<Field> field_list = getClassField(Class.forName(referenceType));

				Field[] allFields = field_list.toArray(new Field[0]);

				// The arrays are sized to every field, including static ones; a static field's
				// slot stays null, keeping the three arrays aligned by index.
				String[] fieldNames = new String[allFields.length];
				String[] fieldTypes = new String[allFields.length];
				String[] fieldGenerics = new String[allFields.length];
				for (int i = 0; i < allFields.length; i++) {
					Field field = allFields[i];
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					fieldNames[i] = field.getName();
					fieldTypes[i] = field.getType().getName();
					// 将字段对象的类型也保存到引用类型中
					subReferences.add(fieldTypes[i]);

					// 获取泛型信息
					fieldGenerics[i] = reflectGenericType(field.getGenericType());
					// The comma-joined type arguments are recorded one type name each.
					if (fieldGenerics[i] != null) {
						// A generic field's type arguments are recorded one name each, so
						// List<Bar> queues "com.x.Bar" for the next level.
						subReferences.addAll(Arrays.asList(fieldGenerics[i].split(",")));
					}

				}
				// 保存字段的类型和泛型
				referenceDto.setFieldNames(fieldNames);
				referenceDto.setFieldTypes(fieldTypes);
				referenceDto.setFieldGenerics(fieldGenerics);
				referenceDto.setClsssName(referenceType);
				referenceDtos.add(referenceDto);
			} catch (Exception e) {
				logger.error("parse referenceType：" + referenceType + " occur exception.", e);
			}

		}

		// 读取字段对象及泛型，递归获取子泛型的信息
		subReferences = filterBasicType(subReferences, parsedTypes);

		// Recursion goes one level deeper for each layer of newly found types and stops when a
		// level adds no new type.
		if (!subReferences.isEmpty()) {
			List<ReferenceObj> subReferenceDtos = parseReferenceDtos(subReferences, parsedTypes);
			referenceDtos.addAll(subReferenceDtos);

		}

		return referenceDtos;
	}

	/**
	 * 获取方法的参数名称
	 *
	 * @param javaMethod
	 *            :方法
	 * @return
	 */
	private static String[] getParamsName(java.lang.reflect.Method javaMethod) {
		// Looks up the declaring class and the method with the same name and parameter types in
		// the Javassist pool. Interfaces get positional names args0, args1, and so on. For a
		// class, the names come from the method's LocalVariableTable.
		String[] paramNames = null;
		String clazzName = null;
		try {
			Class<?> cls = javaMethod.getDeclaringClass();
			clazzName = cls.getName();

			Class<?>[] parameterTypes = javaMethod.getParameterTypes();

			CtClass[] paramsTypes = new CtClass[parameterTypes.length];

			for (int i = 0; i < parameterTypes.length; i++) {
				// Parameter types are matched by their Class names so the overload with exactly
				// these types is found.
				paramsTypes[i] = pool.get(parameterTypes[i].getName());
			}
			CtClass ctClass = pool.get(clazzName);
			CtMethod ctMethod = ctClass.getDeclaredMethod(javaMethod.getName(), paramsTypes);
			MethodInfo methodInfo = ctMethod.getMethodInfo();

			CodeAttribute codeAttribute = methodInfo.getCodeAttribute();

			paramNames = new String[ctMethod.getParameterTypes().length];

			// An interface method has no body, so there is no local variable table; positional
			// names are used instead.
			if (cls.isInterface()) {
				for (int i = 0; i < paramNames.length; i++) {
					paramNames[i] = "args" + i;
				}
			} else {
				LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute.getAttribute(LocalVariableAttribute.tag);
				// In an instance method, variable 0 is this, so parameters start at 1. For
				// example, foo(String a, int b) reads entries 1 and 2, while a static method reads
				// entries 0 and 1.
				int pos = Modifier.isStatic(ctMethod.getModifiers()) ? 0 : 1;
				for (int i = 0; i < paramNames.length; i++) {
					paramNames[i] = attr.variableName(i + pos);
				}
			}
			return paramNames;
		} catch (Exception e) {
			// On any failure the error is logged, and the parameters not named so far get the
			// positional names args0, args1, … as on an interface.
			LOGGER.error("parese method " + clazzName + "." + javaMethod.getName() + " accor exception.");
			if (paramNames == null) {
				// When the failure came before the array was created, it is sized from
				// reflection's parameter count.
				paramNames = new String[javaMethod.getParameterTypes().length];
			}
			for (int i = 0; i < paramNames.length; i++) {
				if (paramNames[i] == null) {
					paramNames[i] = "args" + i;
				}
			}
		}

		return paramNames;
	}

	/*
	 * 测试用
	 */
	public static void main(String[] args) {
		// Test entry point that prints the scan result as JSON to standard output.
		String packageName = "com.galnovex.cloud";
		List<RemoteClass> reportRestRegist = scanServices(packageName, "");

		System.out.println(JsonUtils.toJson(reportRestRegist));
	}

	/**
	 * Posts an empty JSON body to the checkRegist path, with the service name, current profile,
	 * digest and random key as query parameters. The response body is passed to
	 * DigestUtil.parseRetContent for the result, and any exception logs the URL and returns false.
	 */
	private static boolean preCheckRegist(String accessKey, String accessSecret, String serviceName, String digest, String randomKey) {
	    String checkUrl = null;
		try {
			checkUrl = new StringBuilder(REGISTER_SERVER).append("/servmeta/servidl/auth/checkRegist?").toString();
			checkUrl += "servName=" + serviceName + "&";
			checkUrl += "profile=" + AppRuntimeEnvironment.getProfile() + "&";
			checkUrl += "digest=" + digest + "&";
			checkUrl += "randomKey=" + randomKey;

			Request request = PostMan.getAuthedBuilder(accessKey, accessSecret, checkUrl).post(RequestBody.create(PostMan.MEDIATYPE_JSON, "")).build();

			Call call = PostMan.getInstance().newCall(request);

			// execute blocks the calling thread until the server answers.
			Response response = call.execute();// 这是一个同步调用
			String retContent = new String(response.body().bytes());

			return DigestUtil.parseRetContent(retContent);
		} catch (Exception e) {
			LOGGER.error("invoke {} occur exception.", checkUrl);
			LOGGER.error(e.getMessage(),e);
			return false;
		}
	}

	/**
	 * Posts the JSON metadata to the regserv path, with the service name and profile in the query.
	 * It returns true only when the response body equals "true", ignoring case. Only an
	 * IOException is caught here; registService catches anything else.
	 */
	public static boolean doRegist(String accessKey, String accessSecret, String serviceName, String reqContent) {
		String regUrl = null;
		try {
			regUrl = new StringBuilder(REGISTER_SERVER).append("/servmeta/servidl/auth/regserv?").toString();
			regUrl += "servName=" + serviceName + "&";
			regUrl += "profile=" + AppRuntimeEnvironment.getProfile();

			Request request = PostMan.getAuthedBuilder(accessKey, accessSecret, regUrl).post(RequestBody.create(PostMan.MEDIATYPE_JSON, reqContent)).build();
			Call call = PostMan.getInstance().newCall(request);
			Response response = call.execute();// 这是一个同步调用
			String retContent = new String(response.body().bytes());
			return "true".equalsIgnoreCase(retContent);
		} catch (IOException e) {
			LOGGER.error("invoke {} occur exception.", regUrl);
			LOGGER.error(e.getMessage(),e);
			return false;
		}
	}

	/**
	 * Posts an empty JSON body to the releaseLock path with the same query parameters as
	 * preCheckRegist. It returns true only when the body equals "true", ignoring case, and any
	 * exception gives false.
	 */
	private static boolean releaseLock(String accessKey, String accessSecret, String serviceName, String digest, String randomKey) {
		String releaseLockUrl = null;
		try {
			releaseLockUrl = new StringBuilder(REGISTER_SERVER).append("/servmeta/servidl/auth/releaseLock?").toString();
			releaseLockUrl += "servName=" + serviceName + "&";
			releaseLockUrl += "profile=" + AppRuntimeEnvironment.getProfile() + "&";
			releaseLockUrl += "digest=" + digest + "&";
			releaseLockUrl += "randomKey=" + randomKey;

			Request request = PostMan.getAuthedBuilder(accessKey, accessSecret, releaseLockUrl).post(RequestBody.create(PostMan.MEDIATYPE_JSON, "")).build();

			Call call = PostMan.getInstance().newCall(request);

			Response response = call.execute();// 这是一个同步调用
			String retContent = new String(response.body().bytes());
			return "true".equalsIgnoreCase(retContent);
		} catch (Exception e) {
			LOGGER.error("invoke {} occur exception.", releaseLockUrl);
			LOGGER.error(e.getMessage(),e);
			return false;
		}
	}

	/**
	 * Scans the current app's services, serialises them to JSON and uploads them through doRegist,
	 * returning its result; any exception is logged and gives false.
	 */
	public static boolean registService(String accessKey, String accessSecret, String serviceName, String scanPackage) {
		try {
			List<RemoteClass> remoteRegistry = scanServices(scanPackage, serviceName);
			String reqContent = JsonUtils.toJson(remoteRegistry);
			logger.info("prepare to upload service interface metadata:{}", reqContent);
			DigestUtil.getHMAC256Digest(reqContent);
			UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();

			boolean preFlag = true;
			// The result of doRegist alone decides the value returned, since it replaces the
			// initial true.
			preFlag = doRegist(accessKey, accessSecret, serviceName, reqContent);
			logger.info("regserv service return {}", preFlag);

			logger.info("releaseLock service return {}", preFlag);
			return preFlag;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}
}
