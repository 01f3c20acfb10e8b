/*
 * Checks that ReflectionUtils resolves a remote method's generic parameter and return types from
 * the interface it is given, since methods with the same name and raw parameter types can differ
 * only in type arguments. It also checks that a type variable bound through a Class parameter
 * resolves to the class passed as the argument value.
 */
package com.galnovex.cloud.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The JSON types of remote methods' parameters and results.
 */
public class ReflectionUtilsTest {

    /**
     * Names.find and Numbers.find share a name and the raw parameter List, so only the interface
     * passed tells their element types apart.
     */
    interface Names {
        List<String> find(List<String> keys);

        <E> List<E> all(Class<E> type);

        <K, V> Map<K, V> pairs(Class<K> keys, Class<V> values);
    }

    interface Numbers {
        List<Integer> find(List<Integer> keys);
    }

    @Test
    public void typesAreThoseOfTheInterfaceAndMethodAsked() throws Exception {
        // two interfaces' methods alike but for their generic types
        Class<?>[] list = {List.class};
        // The single raw class List picks find; String here and Integer on the next line come from
        // the interface alone.
        assertEquals("java.util.List<java.lang.String>", ReflectionUtils.getMethodParamJavaTypes("find", Names.class, null, list)[0].toCanonical());
        assertEquals("java.util.List<java.lang.Integer>", ReflectionUtils.getMethodParamJavaTypes("find", Numbers.class, null, list)[0].toCanonical());
        // This overload gets the parameter types both as the text "[java.util.List]" and as
        // classes.
        assertEquals("java.util.List<java.lang.String>", ReflectionUtils.getMethodReturnJavaType("find", "[java.util.List]", list, Names.class).toCanonical());
        assertEquals("java.util.List<java.lang.Integer>", ReflectionUtils.getMethodReturnJavaType("find", "[java.util.List]", list, Numbers.class).toCanonical());
        // a type variable of any name is the class passed for it
        assertEquals("java.util.List<java.lang.String>", ReflectionUtils.getMethodReturnJavaType("all", Names.class,
                new Class<?>[] {Class.class}, new Object[] {String.class}).toCanonical());
        // K and V are matched in order to the values String.class and Integer.class, giving
        // Map<String,Integer>, just as E in all became String above.
        assertEquals("java.util.Map<java.lang.String,java.lang.Integer>", ReflectionUtils.getMethodReturnJavaType("pairs", Names.class,
                new Class<?>[] {Class.class, Class.class}, new Object[] {String.class, Integer.class}).toCanonical());
    }
}
