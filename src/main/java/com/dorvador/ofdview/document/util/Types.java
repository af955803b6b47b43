/*
 * Walks a class's superclass chain to find the type arguments of the nearest generic superclass.
 */
package com.dorvador.ofdview.document.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection help for GsonUtil.put: which type an adapter class is written for.
 */
public class Types {

    /**
     * The type arguments of the nearest parameterized superclass of cls, e.g. [Foo] for a class
     * extending TypeAdapter&lt;Foo&gt;. Throws IllegalArgumentException when no superclass of cls
     * is parameterized.
     */
    public static Type[] findPzdType(Class<?> cls) {
        // Stops at Object or null, so only superclasses are examined and implemented interfaces
        // are never examined.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                // Returns on the first hit: for B extends A<Bar>, where A extends
                // TypeAdapter<Foo>, B gives [Bar].
                return ((ParameterizedType) t).getActualTypeArguments();
            }
        }
        throw new IllegalArgumentException(cls + " has no parameterized superclass");
    }
}
