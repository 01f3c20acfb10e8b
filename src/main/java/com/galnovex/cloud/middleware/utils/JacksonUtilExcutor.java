/*
 * Converts between JSON and objects with one static ObjectMapper; each method logs an I/O failure
 * at WARNING and rethrows it unchecked.
 */
package com.galnovex.cloud.middleware.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.cloud.utils.itf.JacksonUtilHolderItf;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JacksonUtilExcutor implements JacksonUtilHolderItf {
	private static final Logger logger = Logger.getLogger(JacksonUtilExcutor.class.getName());
	private static final ObjectMapper mapper = new ObjectMapper();


	@SuppressWarnings("unchecked")
	@Override
	public <T> T fromJson2GenericCls(String json, Class<T> classOfT, Class<?>[] genericCls) {
		T obj = null;
		try {
			// constructParametricType(List.class, {User.class}) yields List<User>; a genericCls
			// count that does not match the type's parameters fails with an
			// IllegalArgumentException, which escapes without the warning log.
			JavaType genric_type =  mapper.getTypeFactory().constructParametricType(classOfT, genericCls);
			obj = mapper.readValue(json, genric_type);
		} catch (IOException e) {
			logger.log(Level.WARNING ,"JacksonUtilExcutor fromJson2GenericCls failed",e);
			// The checked IOException becomes a RuntimeException with the same message and stack
			// trace, and the original is not attached as its cause.
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return obj;
	}

	@Override
	public <T> T fromJson(String json, Class<T> classOfT) {
		T obj = null;
		try {
			obj = mapper.readValue(json, classOfT);
		} catch (IOException e) {
			logger.log(Level.WARNING ,"JacksonUtilExcutor fromJson failed",e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return obj;
	}

	@Override
	public String toJson(Object src) {
		String str = null;
		try {
			// JsonProcessingException is the checked failure here, and it is rethrown the same way
			// as in the parse methods.
			str = mapper.writeValueAsString(src);
		} catch (JsonProcessingException e) {
			logger.log(Level.WARNING ,"JacksonUtilExcutor toJson failed",e);
			RuntimeException ex = new RuntimeException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return str;
	}
}
