// Stand-in for Firebase Realtime Database's DataSnapshot: a location with the value it held at an event.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        try {
            return (T) convert(value, type);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, FirebaseDatabase.join(new ArrayList<String>(), path)));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    // Plain values are converted to the wanted number type; a node fills a model through its
    // no-argument constructor and its setters or public fields, ignoring other keys.
    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value == null || type.isInstance(value) || type == boolean.class) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            } else if (type == long.class || type == Long.class) {
                return n.longValue();
            } else if (type == double.class || type == Double.class) {
                return n.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
        }
        if (type == String.class || !(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        }
        Object model = type.getConstructor().newInstance();
        // Setters and public fields are matched by key name alone; the real mapper also honours
        // the @PropertyName and @Exclude annotations, which are ignored here.
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
            String key = e.getKey();
            String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            boolean set = false;
            for (Method m : type.getMethods()) {
                if (!set && m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                    m.invoke(model, convert(e.getValue(), m.getParameterTypes()[0]));
                    set = true;
                }
            }
            if (!set) {
                for (Field f : type.getFields()) {
                    if (f.getName().equals(key)) {
                        f.set(model, convert(e.getValue(), f.getType()));
                    }
                }
            }
        }
        return model;
    }
}
