/*
 * Converts between JSON and objects with one static Gson shared by all calls; each parse wraps the
 * text in a JsonReader.
 */
package com.galnovex.cloud.middleware.utils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.inject.util.Types;
import com.galnovex.cloud.utils.itf.GsonUtilHolderItf;

import java.io.StringReader;
import java.lang.reflect.ParameterizedType;

public class GsonUtilExcutor implements GsonUtilHolderItf {
	
	public static final Gson GSON = new Gson();
	/**
	 * 构建一个json中间对象
	 * 如果一个类继承一个泛型，请调用这个方法，指定泛型的类
	 * eg : List<String> List<User> 
	 * @param json
	 * @param classOfT
	 * @param genericCls
	 * @return
	 */
	public <T> T fromJson2GenericCls(String json, Class<T> classOfT, Class<?>[] genericCls) {
		JsonReader jsonReader = new JsonReader(new StringReader(json));
		// Builds the full generic type: classOfT List.class with genericCls {User.class} gives
		// List<User>, so the elements are parsed as User instead of as maps.
		ParameterizedType generic_type = Types.newParameterizedType(classOfT, genericCls);
		return GSON.fromJson(jsonReader, generic_type);
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		JsonReader jsonReader = new JsonReader(new StringReader(json));
		return GSON.fromJson(jsonReader, classOfT);
	}

	public String toJson(Object src) {
		return GSON.toJson(src);
	}
}
