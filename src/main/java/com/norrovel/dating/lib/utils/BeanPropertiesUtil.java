package com.norrovel.dating.lib.utils;

import java.lang.reflect.Method;

/**
 * Copies a bean's properties into another of the same class through their getters and setters.
 */
public class BeanPropertiesUtil {

    public static void copyProperties(Object src, Object dst) throws Exception {
        for (Method getter : src.getClass().getMethods()) {
            String name = getter.getName();
            if (getter.getParameterTypes().length != 0 || name.equals("getClass")
                    || !(name.startsWith("get") || name.startsWith("is"))) {
                continue;
            }
            String property = name.substring(name.startsWith("is") ? 2 : 3);
            try {
                dst.getClass().getMethod("set" + property, getter.getReturnType()).invoke(dst, getter.invoke(src));
            } catch (NoSuchMethodException e) {
                // read-only property
            }
        }
    }
}
