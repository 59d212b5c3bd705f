// Stand-in for Telerik UI for Android's FieldNameDataPointBinding (not served), written from the
// app's calls: reads the named field of a data item, or else its getter (getName()/isName()), by
// reflection.
package com.telerik.widget.chart.engine.databinding;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FieldNameDataPointBinding extends DataPointBinding {

    private final String mFieldName;

    public FieldNameDataPointBinding(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public Object getValue(Object instance) {
        if (instance == null) {
            return null;
        }
        final String suffix = Character.toUpperCase(mFieldName.charAt(0)) + mFieldName.substring(1);
        try {
            for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(mFieldName)) {
                        field.setAccessible(true);
                        return field.get(instance);
                    }
                }
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getParameterTypes().length == 0 && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))) {
                        method.setAccessible(true);
                        return method.invoke(instance);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + mFieldName + " of " + instance.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot read " + mFieldName + " of " + instance.getClass().getName(), e.getCause());
        }
        throw new IllegalArgumentException("No field or getter named " + mFieldName + " in " + instance.getClass().getName());
    }
}
