/*
 * First stage of Esb request reading: builds a RemoteInvocation holding only the method name and
 * attributes. Parameter type names and argument JSON are packed as Gson-written string arrays into
 * the "param_types" and "arguments" attributes. No class is loaded and no argument is typed here;
 * EsbJacksonCodecAdapter.processTypeTransform does that later. If the attributes already contain
 * "param_types", they are kept and the top-level arrays are dropped.
 */
package com.galnovex.cloud.middleware.rpc.transport.impl.esb;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EsbRemoteInvocationJsonDeserializer extends JsonDeserializer<RemoteInvocation> {

    /**
     * Writes the two String arrays as JSON text; a null entry is written as JSON null.
     */
    protected Gson gs = new Gson();

    protected ObjectMapper mapper;

    public EsbRemoteInvocationJsonDeserializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public RemoteInvocation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);

        RemoteInvocation remoteInvocation = new RemoteInvocation();
        List<String> parameterTypesList = new ArrayList<>();
        List<String> argumentList = new ArrayList<>();
        JsonNode parameterTypes = node.get("parameterTypes");
        JsonNode argumentNodes = node.get("arguments");
        if(parameterTypes != null && parameterTypes.size() > 0){
            Iterator<JsonNode> parameterTypesIt = parameterTypes.elements();
            int i = 0;
            while(parameterTypesIt.hasNext()){
                String parameterTypeClz = parameterTypesIt.next().asText();
                parameterTypesList.add(parameterTypeClz);
                // A missing argument keeps its slot as null so arguments stay aligned with types;
                // arguments are read only for positions that have a type.
                if(argumentNodes != null && argumentNodes.has(i)){
                    JsonNode argumentNode = argumentNodes.get(i);
                    // toString gives the node's JSON text, e.g. {"id":1}, 5, or "abc" with its
                    // quotes.
                    String tmp_arg_str = argumentNode.toString();
                    if(StringUtils.isNoneBlank(tmp_arg_str) && tmp_arg_str.startsWith("\"") && tmp_arg_str.endsWith("\"")){
                        // a JSON string: its text, unescaped, as gs.toJson below escapes it again
                        tmp_arg_str = argumentNode.asText();
                    }
                    argumentList.add(tmp_arg_str);
                }else {
                    argumentList.add(null);
                }
                i = i+1;
            }
        }
        
        String[] paramTypesStr_array = parameterTypesList.toArray(new String[0]);
        String[] argumentsStr_array = argumentList.toArray(new String[0]);
        // Example: types ["java.lang.String","int"] with arguments ["abc",5] give param_types
        // "[\"java.lang.String\",\"int\"]" and arguments "[\"abc\",\"5\"]".
        String paramTypesStr = gs.toJson(paramTypesStr_array);
        String argumentsStr = gs.toJson(argumentsStr_array);
        
        JsonNode attributeNodes = node.get("attributes");
        JavaType valueType = mapper.getTypeFactory().constructParametricType(HashMap.class, String.class, Object.class);
        // A missing attributes field fails here with NullPointerException.
        Map<String,Serializable> attributes = mapper.readValue(attributeNodes.traverse(), valueType);
        // Both keys are set together, to "[]" each when no types came.
        if(!attributes.containsKey("param_types")){
            attributes.put("param_types", paramTypesStr);
            attributes.put("arguments", argumentsStr);
        }
        
        // methodName must be present; asText on a missing field's null fails.
        remoteInvocation.setMethodName(node.get("methodName").asText());
        remoteInvocation.setAttributes(attributes);
        
        return remoteInvocation;
    }
}
