/*
 * Describes REST controller classes as JSON-ready metadata and posts it to a registration
 * endpoint; it can also turn such a class into a Feign client. scanServices finds @RemoteCall
 * types with Reflections and turns each mapped method into a RemoteMethod with URLs, HTTP verbs,
 * parameter names, types, first generic arguments and Spring annotations. parseReferenceDtos then
 * turns the non-JDK types those methods use into field descriptions. getParamsName reads parameter
 * names from class-file debug data through Javassist. registService runs the scan and sends it
 * with AuthSDKClient, while parseRPC separately rewrites a class's bytecode annotations and loads
 * it.
 */
package com.galnovex.cloud.servmeta.client.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.galnovex.cloud.auth.sdk.client.AuthSDKClient;
import com.galnovex.cloud.auth.sdk.client.utils.http.HttpResult;
import com.galnovex.cloud.servmeta.client.annotation.Authentication;
import com.galnovex.cloud.servmeta.client.annotation.IgnoreMethod;
import com.galnovex.cloud.servmeta.client.annotation.RemoteCall;
import com.galnovex.cloud.mwclient.servmeta.dto.ReferenceObj;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteClass;
import com.galnovex.cloud.mwclient.servmeta.dto.RemoteMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.reflections.ReflectionUtils;
import org.reflections.Reflections;
import org.reflections.scanners.MethodAnnotationsScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

public class ServMetaUtils {
    private final static Gson GSON = new Gson();
    
    /**
     * The base is read once, from the JVM system property register_server, at class
     * initialisation. registService appends a path beginning with "/", so a base ending in "/"
     * would produce a doubled slash.
     */
    private final static String REGISTER_SERVER = System.getProperty("register_server",
            "https://metadata-hub.example");
    
    private final static Logger LOGGER = LoggerFactory.getLogger(ServMetaUtils.class);

    public static List<RemoteClass> scanServices(String packageName, String serviceName) {
        // 开始扫描类
        Reflections reflections = new Reflections(packageName, new TypeAnnotationsScanner(),
                new MethodAnnotationsScanner(), new SubTypesScanner());
        Set<Class<?>> javaClasses = reflections.getTypesAnnotatedWith(RemoteCall.class);
        List<RemoteClass> classList = Lists.newArrayList();
        // These package names select which annotations are recorded. Spring web annotations go
        // into the annotations array, and Swagger's ApiParam supplies parameter descriptions.
        String springAnnoPkg = "org.springframework.web.bind.annotation";
        String swaggerAnnoPkg = "com.wordnik.swagger.annotations";
        for (Class<?> javaClass : javaClasses) {
            // 映射类方法
            Set<Method> javaMethods = ReflectionUtils.getAllMethods(javaClass);
            if (CollectionUtils.isEmpty(javaMethods)) {
                continue;
            }
            // 类bean
            RemoteClass remoteClass = new RemoteClass();
            // Collects return, parameter and generic-argument type names from all registered
            // methods of this class, for parseReferenceDtos to filter and describe.
            Set<String> referenceTypes = Sets.newHashSet();

            // Api注解读取描述信息
            com.wordnik.swagger.annotations.Api classApiOper = javaClass.getAnnotation(com.wordnik.swagger.annotations.Api.class);
            if (classApiOper != null) {
                remoteClass.setName(classApiOper.value());
                remoteClass.setNote(classApiOper.description());
            }
            remoteClass.setClassName(javaClass.getName());
            // 类requestMapping注解读取映射路径
            RequestMapping classRequestMapping = javaClass.getAnnotation(RequestMapping.class);
            // Only the first class-level path is used, and the base always ends with "/". For
            // example, "/api" becomes "/api/", no mapping becomes "/", and method path "orders"
            // or "/orders" then gives "/api/orders".
            String baseMappingUrl = ((null != classRequestMapping) && (classRequestMapping.value().length > 0))
                    ? StringUtils.defaultIfBlank(classRequestMapping.value()[0], "") : "";
            if (!baseMappingUrl.endsWith("/")) {
                baseMappingUrl += "/";
            }
            // 方法列表
            List<RemoteMethod> methodList = Lists.newArrayList();
            for (Method javaMethod : javaMethods) {
                RemoteMethod remoteMethod = new RemoteMethod();

                // 判断能否进行注册
                IgnoreMethod ignoreMethodAnno = javaMethod.getAnnotation(IgnoreMethod.class);
                // 如果返回不为空，则存在注解，继续执行下个方法
                if (ignoreMethodAnno != null) {
                    continue;
                }

                // Api注解读取描述信息
                ApiOperation methodApiOper = javaMethod.getAnnotation(ApiOperation.class);
                if (methodApiOper != null) {
                    remoteMethod.setName(methodApiOper.value());
                    remoteMethod.setNote(methodApiOper.notes());
                }
                Authentication authenticate = javaMethod.getAnnotation(Authentication.class);
                // Without @Authentication the method is recorded as "public". With it, the method
                // gets the annotation's privilege, whose default is "private".
                if (authenticate == null) {
                    remoteMethod.setMethodPrivilege("public");
                }else{
                    remoteMethod.setMethodPrivilege(authenticate.privilege());
                }

                // 方法映射路径
                RequestMapping methodRequestMapping = javaMethod.getAnnotation(RequestMapping.class);
                GetMapping getMapping = javaMethod.getAnnotation(GetMapping.class);
                PostMapping postMapping = javaMethod.getAnnotation(PostMapping.class);
                PutMapping putMapping = javaMethod.getAnnotation(PutMapping.class);
                DeleteMapping deleteMapping = javaMethod.getAnnotation(DeleteMapping.class);
                PatchMapping patchMapping = javaMethod.getAnnotation(PatchMapping.class);
                // A method needs at least one of these six mapping annotations to be registered.
                // Otherwise it is logged and left out.
                if (null == methodRequestMapping && null == getMapping && null == postMapping
                        && null == putMapping && null == deleteMapping && null == patchMapping) {
                    LOGGER.error(javaClass.getName() + "." + javaMethod.getName()
                            + " accor exception. reason:No annotation RequestMapping or GetMapping or PostMapping or PutMapping or DeleteMapping or PatchMapping");
                    continue;
                }
                String[] methodMappings = null;
                RequestMethod[] requestMethods = null;
                String[] requestTypes = null;
                if (methodRequestMapping != null) {
                    methodMappings = methodRequestMapping.value();
                    // A RequestMapping without a method attribute yields an empty requestTypes
                    // array, not a list of all verbs.
                    requestMethods = methodRequestMapping.method();
                    requestTypes = new String[requestMethods.length];
                    for (int i = 0; i < requestMethods.length; i++) {
                        requestTypes[i] = requestMethods[i].name();
                    }
                } else {
                    // The shortcut annotations fill a single slot. If several are present, later
                    // checks overwrite earlier ones, so PATCH beats DELETE, PUT, POST and GET, and
                    // its paths are used.
                    requestTypes = new String[1];
                    if (getMapping != null) {
                        methodMappings = getMapping.value();
                        requestTypes[0] = RequestMethod.GET.name();
                    }
                    if (postMapping != null) {
                        methodMappings = postMapping.value();
                        requestTypes[0] = RequestMethod.POST.name();
                    }
                    if (putMapping != null) {
                        methodMappings = putMapping.value();
                        requestTypes[0] = RequestMethod.PUT.name();
                    }
                    if (deleteMapping != null) {
                        methodMappings = deleteMapping.value();
                        requestTypes[0] = RequestMethod.DELETE.name();
                    }
                    if (patchMapping != null) {
                        methodMappings = patchMapping.value();
                        requestTypes[0] = RequestMethod.PATCH.name();
                    }
                }
                    // methodMappings is non-null here because at least one annotation was found
                    // above. An empty path list maps the method to the base alone, for example
                    // "/api/".
                    if (methodMappings.length == 0) {
                    remoteMethod.setMappingUrl(new String[] {baseMappingUrl});
                } else {
                    String[] methodMappingUrls = new String[methodMappings.length];
                    for (int i = 0; i < methodMappings.length; i++) {
                        // One leading "/" is removed before joining, and a blank path becomes
                        // empty. For example, " " under "/api/" gives just "/api/".
                        methodMappingUrls[i] = baseMappingUrl
                                + StringUtils.removeStart(StringUtils.defaultIfBlank(methodMappings[i], ""), "/");
                    }
                    remoteMethod.setMappingUrl(methodMappingUrls);
                }

                remoteMethod.setMethodName(javaMethod.getName());
                remoteMethod.setRequestType(requestTypes);

                // reflect param class
                Class<?>[] parameterTypes = javaMethod.getParameterTypes();
                // Names come from the declaring class file's local variable table, not from reflection.
                String[] paramNames = getParamsName(javaMethod.getDeclaringClass(), javaMethod.getDeclaringClass().getName(),
                        javaMethod.getName(), parameterTypes);
                // Starts with null entries. @ApiParam fills them, and the loop further down falls
                // back to the parameter name.
                String[] paramDesc = new String[parameterTypes.length];
                Type[] genericParameterTypes = javaMethod.getGenericParameterTypes();
                Annotation[][] parameterAnnotations = javaMethod.getParameterAnnotations();
                // Both arrays are one longer than the parameter list: index 0 describes the return
                // value and index i+1 describes parameter i.
                String[] generics = new String[parameterTypes.length + 1];
                String[] annotations = new String[parameterTypes.length + 1];
                // return param generics
                generics[0] = reflectGenericType(javaMethod.getGenericReturnType());
                // return param annotations
                Annotation[] returnTypeAnnos = javaMethod.getAnnotations();
                // Stores the first Spring web annotation returned for the method other than
                // RequestMapping. A GetMapping or PostMapping can therefore end up in
                // annotations[0].
                if (ArrayUtils.isNotEmpty(returnTypeAnnos)) {
                    for (Annotation anno : returnTypeAnnos) {
                        if (anno.annotationType().getPackage().getName().equals(springAnnoPkg)
                                && anno.annotationType() != RequestMapping.class) {
                            annotations[0] = anno.annotationType().getName();
                            break;
                        }
                    }
                }
                String[] paramsType = new String[parameterTypes.length];
                for (int i = 0; i < parameterTypes.length; i++) {
                    paramsType[i] = parameterTypes[i].getName();
                    generics[i + 1] = reflectGenericType(genericParameterTypes[i]);
                    // Each Spring web annotation on the parameter overwrites annotations[i+1], so
                    // with several only the last one returned is kept.
                    Annotation[] parameterAnnotation = parameterAnnotations[i];
                    if (ArrayUtils.isNotEmpty(parameterAnnotation)) {
                        for (Annotation anno : parameterAnnotation) {
                            if (anno.annotationType().getPackage().getName().equals(springAnnoPkg)) {
                                annotations[i + 1] = anno.annotationType().getName();
                                // A non-empty @RequestParam value replaces the compiled name. For
                                // example, parameter id with @RequestParam("user_id") is
                                // registered as user_id.
                                if (anno instanceof RequestParam
                                        && StringUtils.isNotEmpty(((RequestParam) anno).value())) {
                                    paramNames[i] = ((RequestParam) anno).value();
                                }
                                // A PathVariable entry carries its variable name, as in
                                // "org.springframework.web.bind.annotation.PathVariable(id)". An
                                // empty value is logged, and the continue skips both the suffix
                                // and the ApiParam check for that annotation.
                                if (anno.annotationType().equals(PathVariable.class)) {
                                    String pathVariableVal = ((PathVariable) anno).value();
                                    if ("".equals(pathVariableVal)) {
                                        LOGGER.error(
                                                "Value of @PathVariable must NOT be empty, method: "
                                                        + javaClass.getName() + "."
                                                        + javaMethod.getName() + "(...).");
                                        continue;
                                    }
                                    annotations[i + 1] += "(" + pathVariableVal + ")";
                                }
                            }
                            if (anno.annotationType().getPackage().getName()
                                    .equals(swaggerAnnoPkg) && anno instanceof ApiParam) {
                                paramDesc[i] = ((ApiParam) anno).value();
                            }
                        }
                    }
                }
                // A parameter without a non-blank ApiParam description is described by its
                // registered name.
                for (int i = 0; i < paramDesc.length; i++) {
                    if (StringUtils.isBlank(paramDesc[i])) {
                        paramDesc[i] = paramNames[i];
                    }
                }
                remoteMethod.setReturnType(javaMethod.getReturnType().getName());
                remoteMethod.setParamsType(paramsType);
                remoteMethod.setParamsName(paramNames);
                remoteMethod.setParamsDesc(paramDesc);
                remoteMethod.setGenerics(generics);
                remoteMethod.setAnnotations(annotations);
                // paramsType can hold primitives such as int, and generics can hold nulls.
                // filterBasicType drops both before any type is described.
                referenceTypes.add(remoteMethod.getReturnType());
                referenceTypes.addAll(Lists.newArrayList(paramsType));
                referenceTypes.addAll(Lists.newArrayList(generics));
                // add method to class
                methodList.add(remoteMethod);
            }
            remoteClass.setMethodList(methodList);
            remoteClass.setReferenceList(parseReferenceDtos(referenceTypes, Sets.<String>newHashSet()));
            classList.add(remoteClass);
        }
        return classList;
    }

    /**
     * Javassist's default pool is a single shared instance, and getParamsName also uses
     * ClassPool.getDefault(). Class paths inserted by both methods therefore accumulate across
     * calls.
     */
    private static final ClassPool pool = ClassPool.getDefault();

    public static Class<?> parseRPC(String fullClassName, String serviceName, String serviceURL)
            throws ClassNotFoundException, NotFoundException, CannotCompileException {
        // Makes class files visible to this class's loader available to the pool, so fullClassName
        // can be found.
        ClassClassPath classPath = new ClassClassPath(ServMetaUtils.class);
        pool.insertClassPath(classPath);
        CtClass ctClass = pool.getCtClass(fullClassName);
        RemoteCall callAnn = (RemoteCall) ctClass.getAnnotation(RemoteCall.class);
        if (callAnn == null) {
            return null;
        }
        CtMethod[] ctMethods = ctClass.getDeclaredMethods();
        ClassFile ccFile = ctClass.getClassFile();
        ConstPool constPool = ccFile.getConstPool();
        if ((ctMethods == null) || (ctMethods.length == 0)) {
            return null;
        }
        AnnotationsAttribute bodyAttr = new AnnotationsAttribute(constPool,
                "RuntimeVisibleAnnotations");

        javassist.bytecode.annotation.Annotation bodyAnnot = new javassist.bytecode.annotation.Annotation(
                "org.springframework.cloud.netflix.feign.FeignClient", constPool);

        bodyAnnot.addMemberValue("value", new StringMemberValue(serviceName, constPool));
        bodyAnnot.addMemberValue("url", new StringMemberValue(serviceURL, constPool));
        bodyAttr.addAnnotation(bodyAnnot);
        ccFile.addAttribute(bodyAttr);
        for (CtMethod ctMethod : ctMethods) {
            IgnoreMethod ignoreMethodAnno = (IgnoreMethod) ctMethod
                    .getAnnotation(IgnoreMethod.class);
            // 如果返回不为空，则存在注解，继续执行下个方法
            if (ignoreMethodAnno != null) {
                continue;
            }
            // The path is built from names alone, for example com.x.OrderApi with find gives
            // "com/x/OrderApi/find". Any mapping already declared on the method is not used.
            String methodMapping = getMethodMappingUrl(ctClass.getName(), ctMethod.getName());
            AnnotationsAttribute methodAttr = new AnnotationsAttribute(constPool,
                    "RuntimeVisibleAnnotations");
            
            javassist.bytecode.annotation.Annotation methodAnnot = new javassist.bytecode.annotation.Annotation(
                    "org.springframework.web.bind.annotation.RequestMapping", constPool);
            StringMemberValue mappingMemberValue = new StringMemberValue(methodMapping, constPool);
            mappingMemberValue.setValue(methodMapping);
            StringMemberValue[] elements = { mappingMemberValue };
            ArrayMemberValue arrayMemberValue = new ArrayMemberValue(constPool);
            arrayMemberValue.setValue(elements);
            methodAnnot.addMemberValue("value", arrayMemberValue);
            methodAttr.addAnnotation(methodAnnot);
            ctMethod.getMethodInfo().addAttribute(methodAttr);
            CtClass[] paramTypes = ctMethod.getParameterTypes();
            ParameterAnnotationsAttribute parameterAtrribute = new ParameterAnnotationsAttribute(
                    constPool, "RuntimeVisibleParameterAnnotations");
            // Each parameter gets exactly one RequestParam named by position: args0, args1 and so
            // on. These are the same names getParamsName falls back to.
            javassist.bytecode.annotation.Annotation[][] paramArrays = new javassist.bytecode.annotation.Annotation[paramTypes.length][1];
            for (int i = 0; i < paramTypes.length; i++) {
                javassist.bytecode.annotation.Annotation paramAnnot = new javassist.bytecode.annotation.Annotation(
                        "org.springframework.web.bind.annotation.RequestParam", constPool);
                paramAnnot.addMemberValue("value", new StringMemberValue("args" + i, constPool));
                paramArrays[i][0] = paramAnnot;
            }
            parameterAtrribute.setAnnotations(paramArrays);
            ctMethod.getMethodInfo().addAttribute(parameterAtrribute);
        }
        // toClass defines the modified bytes as a class in a class loader. This fails if that
        // loader has already loaded a class of the same name, so it must run before the original
        // class is used there.
        return ctClass.toClass();
    }

    public static String getMethodMappingUrl(String className, String methodName) {
        // Every run of dots, or of apostrophes, which the character class also matches, becomes
        // one "/". The result has no leading slash.
        String path = className.replaceAll("['.']+", "/");
        // A class name ending in a dot already ends in "/" here, so no second slash is added.
        if (path.endsWith("/")) {
            path += methodName;
        } else {
            path = path + "/" + methodName;
        }
        return path;
    }

    /**
     * Only the first type argument is read, as a class name: List<com.x.Foo> gives "com.x.Foo",
     * List<? extends com.x.Foo> its bound "com.x.Foo", List<Map<K, V>> the raw "java.util.Map". A type
     * variable and non-parameterized types give null.
     */
    private static String reflectGenericType(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            if (arg instanceof WildcardType) {
                // Only the first upper bound is used. For List<? super com.x.Foo> that bound is
                // Object, giving "java.lang.Object".
                arg = ((WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            return arg instanceof Class ? ((Class<?>) arg).getName() : null;
        } else {
            return null;
        }
    }

    /**
     * Names starting with these prefixes are treated as platform or framework types and are never
     * described. "[Ljava." covers arrays of JDK classes.
     */
    private static final String[] excludeTypePrefixes = new String[] { "java.", "[Ljava.",
    "javax.", "org.springframework" };

    private static Set<String> filterBasicType(Set<String> types, Set<String> excludeTypes) {
        // A null input returns null, and a null exclusion set is treated as empty. The result is
        // always a new set.
        if (null == types) {
            return null;
        }
        if (null == excludeTypes) {
            excludeTypes = Sets.newHashSet();
        }
        Set<String> ret = Sets.newHashSet();
        for (String type : types) {
            // The dot test drops primitives such as int and void. For example, {int,
            // java.lang.String, com.x.Foo, null} gives {com.x.Foo}.
            if (null != type && type.contains(".")
                    && (!StringUtils.startsWithAny(type, excludeTypePrefixes))
                    && !(excludeTypes.contains(type))) {
                ret.add(type);
            }
        }
        return ret;
    }

    

    /**
     * Describes each type's declared fields, then recurses on the field types not described at
     * this level or earlier ones (parsedTypes). A type that cannot be loaded raises a
     * RuntimeException, which aborts the whole scan.
     */
    private static List<ReferenceObj> parseReferenceDtos(Set<String> referenceTypes, Set<String> parsedTypes) {
        // The survivors are filtered against parsedTypes and added to it before recursing, which
        // ends cycles. If A has a B field and B has an A field, each is described once.
        referenceTypes = filterBasicType(referenceTypes, parsedTypes);
        parsedTypes.addAll(referenceTypes);
        List<ReferenceObj> referenceDtos = Lists.newArrayList();
        Set<String> subReferences = Sets.newHashSet();
        for (String referenceType : referenceTypes) {
            ReferenceObj referenceDto = new ReferenceObj();
            try {
                // getDeclaredFields does not include inherited fields, so superclass fields are
                // neither listed nor queued for description.
                Field[] allFields = Class.forName(referenceType).getDeclaredFields();
                // The arrays keep one slot per declared field, and static fields leave null at
                // their index.
                String[] fieldNames = new String[allFields.length];
                String[] fieldTypes = new String[allFields.length];
                String[] fieldGenerics = new String[allFields.length];
                for (int i = 0; i < allFields.length; i++) {
                    Field field = allFields[i];
                    if (!Modifier.isStatic(field.getModifiers())) {
                        fieldNames[i] = field.getName();
                        fieldTypes[i] = field.getType().getName();
                        // Both the field's type and its first generic argument are queued.
                        // Primitives, JDK types and nulls are removed by the filter before
                        // recursion.
                        subReferences.add(fieldTypes[i]);
                        fieldGenerics[i] = reflectGenericType(field.getGenericType());
                        subReferences.add(fieldGenerics[i]);
                    }
                }
                referenceDto.setFieldNames(fieldNames);
                referenceDto.setFieldTypes(fieldTypes);
                referenceDto.setFieldGenerics(fieldGenerics);
                referenceDto.setClsssName(referenceType);
                referenceDtos.add(referenceDto);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Types described at this level or earlier ones are excluded.
        subReferences = filterBasicType(subReferences, parsedTypes);
        if (!subReferences.isEmpty()) {
            referenceDtos.addAll(parseReferenceDtos(subReferences, parsedTypes));
        }
        return referenceDtos;
    }

    /**
     * This needs the local variable table, which requires compiling with -g. On any failure it
     * logs an error, and the parameters not named so far get the positional names args0, args1, …
     * that parseRPC binds them by (an abstract method has no local variable table).
     */
    private static String[] getParamsName(Class<?> cls, String clazzName, String methodName, Class<?>[] parameterTypes) {
        // Stays null until the table has been found, so the catch can tell a failure before
        // allocation from one partway through the loop.
        String[] paramNames = null;
        try {
            ClassPool pool = ClassPool.getDefault();
            ClassClassPath classPath = new ClassClassPath(cls);
            pool.insertClassPath(classPath);

            CtClass cc = pool.get(clazzName);
            CtClass[] paramTypes = new CtClass[parameterTypes.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                // getDeclaredMethod needs the exact parameter CtClasses. A lookup that fails here,
                // or a method that is not found, lands in the catch.
                paramTypes[i] = pool.get(parameterTypes[i].getName());
            }
            CtMethod cm = cc.getDeclaredMethod(methodName, paramTypes);
            MethodInfo methodInfo = cm.getMethodInfo();
            CodeAttribute codeAttribute = methodInfo.getCodeAttribute();
            LocalVariableAttribute attr = (LocalVariableAttribute) codeAttribute
                    .getAttribute(LocalVariableAttribute.tag);
            paramNames = new String[cm.getParameterTypes().length];
            // Entry 0 of an instance method's table is this, so parameter names start at entry 1;
            // static methods start at 0.
            int pos = Modifier.isStatic(cm.getModifiers()) ? 0 : 1;
            for (int i = 0; i < paramNames.length; i++) {
                paramNames[i] = attr.variableName(i + pos);
            }
        } catch (Exception e) {
            LOGGER.error("parese method " + clazzName + "." + methodName + " accor exception.");
            // If the failure came before allocation, every name becomes positional. Names already
            // read before a later failure are kept.
            if (paramNames == null) {
                paramNames = new String[parameterTypes.length];
            }
            for (int i = 0; i < paramNames.length; i++) {
                if (paramNames[i] == null) {
                    paramNames[i] = "args" + i;
                }
            }
        }
        return paramNames;
    }

    /**
     * Prints the scan result for com.galnovex.cloud without posting it.
     */
    public static void main(String[] args) {
        String packageName = "com.galnovex.cloud";
        List<RemoteClass> reportRestRegist = scanServices(packageName, "");
        System.out.println(GSON.toJson(reportRestRegist));
    }

    /**
     * Scans scanPackage, prints the JSON, and posts the same JSON, encoded as UTF-8, with servName
     * as a query parameter. The request goes through an AuthSDKClient built from the key pair, and
     * its HttpResult is returned unchanged.
     */
    public static HttpResult registService(String accessKey, String accessSecret, String serviceName,String scanPackage) {
        List<RemoteClass> remoteRegistry = scanServices(scanPackage, serviceName);
        System.out.println(GSON.toJson(remoteRegistry));
        AuthSDKClient authSDKClient = new AuthSDKClient(accessKey, accessSecret);
        String regUrl = new StringBuilder(REGISTER_SERVER)
                .append("/servmeta/servidl/auth/regserv?servName=").append(serviceName).toString();
        HttpPost httpPost = new HttpPost(regUrl);
        // The body is built from the same list printed above, so the log shows exactly what is
        // sent.
        httpPost.setEntity(new StringEntity(GSON.toJson(remoteRegistry), StandardCharsets.UTF_8));
        httpPost.addHeader(new BasicHeader("Content-Type", "application/json;charset=utf-8"));
        return authSDKClient.execute(httpPost);
    }
}
