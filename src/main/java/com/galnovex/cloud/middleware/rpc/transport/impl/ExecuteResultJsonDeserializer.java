/*
 * Turns a JSON result object back into an ExecuteResult, using a type name carried beside the
 * value when one is present. With a "json_result_type" field, only the "value" field is read,
 * through the mapper given to the constructor. It is read as the named class, or as a plain Object
 * when the name is blank or no such class loads. Without that field, the whole object is read by
 * the shared nomal_om mapper.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnovex.cloud.middleware.iris.ExecuteResult;
import com.galnovex.cloud.utils.StringUtils;

import java.io.IOException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ExecuteResultJsonDeserializer extends JsonDeserializer<ExecuteResult> {
	// Mapper for the value when a type name is present; taking it from the caller lets that
	// mapper's modules and settings apply.
	protected ObjectMapper mapper;

	// Default-configured mapper with nothing registered on it in this code, so reading
	// ExecuteResult through it uses plain bean binding and does not come back into this method.
	protected static ObjectMapper nomal_om = new ObjectMapper();

	public ExecuteResultJsonDeserializer(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public ExecuteResult deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		JsonNode node = jp.getCodec().readTree(jp);
		ExecuteResult result = null;
		Class result_type = null;

		JsonNode resultTypeNode = node.get("json_result_type");
		JsonNode result_json_node = node.get("value");
		// 如果存在返回类型信息,则优先用此类型信息对value进行转换
		if (resultTypeNode != null) {
			String result_type_name = resultTypeNode.asText();
			result = new ExecuteResult();
			if(StringUtils.isNotBlank(result_type_name)){
				result = new ExecuteResult();
				try {
					// Example: "java.util.ArrayList" loads and the value array becomes an
					// ArrayList; an unknown name falls to the catch below, giving maps, lists and
					// scalars.
					result_type = Class.forName(result_type_name);
					// 将value转换为指定类型
					result.setValue(mapper.readValue(result_json_node.traverse(mapper), result_type));
				} catch (ClassNotFoundException e) {
					// 找不到类型时按普通对象转换
					result.setValue(mapper.readValue(result_json_node.traverse(mapper), Object.class));
				}
			}else{
				result.setValue(mapper.readValue(result_json_node.traverse(mapper), Object.class));
			}
		} else {
			// 如果没有类型信息,则对整个对象进行反序列化
			result = nomal_om.readValue(node.traverse(nomal_om), ExecuteResult.class);
		}

		return result;
	}
}
