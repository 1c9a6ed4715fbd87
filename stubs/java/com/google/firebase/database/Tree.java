// Stand-in for the Firebase Realtime Database client: the stored tree (TreeMap nodes with String
// keys, leaves String/Long/Double/Boolean) and its conversions to and from app objects and JSON.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

final class Tree {
    /** Firebase key order: keys written as 32-bit integers first, by number, then the others. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = index(a);
            Integer y = index(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private Tree() {
    }

    private static Integer index(String key) {
        int start = key.startsWith("-") ? 1 : 0;
        int length = key.length();
        if (length == start || length - start > 10 || (key.charAt(start) == '0' && length > start + 1)) {
            return null;
        }
        for (int i = start; i < length; i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return null;
            }
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? Integer.valueOf((int) value) : null;
    }

    /** The seed tree of a class-path JSON resource, or null when there is none. */
    static Object load(String resource) {
        InputStream in = Tree.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            return primitive.isNumber() ? number(primitive.getAsBigDecimal()) : primitive.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            int i = 0;
            for (JsonElement item : json.getAsJsonArray()) {
                putChild(map, String.valueOf(i++), fromJson(item));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                putChild(map, entry.getKey(), fromJson(entry.getValue()));
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Whole numbers become Long, others Double, as the real client reads them back. */
    private static Object number(Number number) {
        if (number instanceof Double || number instanceof Float || number instanceof java.math.BigDecimal) {
            double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return Long.valueOf((long) d);
            }
            return Double.valueOf(d);
        }
        return Long.valueOf(number.longValue());
    }

    /**
     * The stored form of a value written by setValue: maps and lists become nodes, other objects
     * their public non-static fields; nulls and empty nodes are left out.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return number((Number) value);
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into text, unlike the real client, which throws on a map whose
                // keys are not strings.
                putChild(map, String.valueOf(entry.getKey()), toNode(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(map, String.valueOf(i++), toNode(item));
            }
        } else {
            // Only public fields are read, so an array, having none, is stored as null and removes
            // the value, and an enum keeps only its public instance fields; the real client also
            // reads public getters, throws on arrays and stores an enum as its name.
            for (Field field : value.getClass().getFields()) {
                if (stored(field)) {
                    try {
                        putChild(map, field.getName(), toNode(field.get(value)));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static boolean stored(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isAnnotationPresent(Exclude.class);
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
    }

    /** A copy of node with the value at path[i..] replaced; maps off the path are shared. */
    @SuppressWarnings("unchecked")
    static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        putChild(map, path[i], put(map.get(path[i]), path, i + 1, value));
        return map.isEmpty() ? null : map;
    }

    static Object get(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * A fresh HashMap/ArrayList copy of a node. Like the real client, a node whose keys are all
     * integers from 0 and which fills more than half of that range is an ArrayList (gaps as null).
     */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = index((String) key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /** A plain value (see toPlain) as the given type; null stays null. */
    static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == long.class || type == Long.class) {
            return toNumber(value, type).longValue();
        }
        if (type == int.class || type == Integer.class) {
            return toNumber(value, type).intValue();
        }
        if (type == double.class || type == Double.class) {
            return toNumber(value, type).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return toNumber(value, type).floatValue();
        }
        if (type == boolean.class) {
            type = Boolean.class;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof Map && !type.isInterface() && !type.isPrimitive()
                && !Map.class.isAssignableFrom(type) && !Collection.class.isAssignableFrom(type)
                && type != String.class && type != Boolean.class) {
            return toBean((Map<?, ?>) value, type);
        }
        throw cannotConvert(value, type);
    }

    private static Number toNumber(Object value, Class<?> type) {
        if (value instanceof Number) {
            return (Number) value;
        }
        throw cannotConvert(value, type);
    }

    /**
     * This is an IllegalArgumentException here, where the real client throws a DatabaseException
     * with this message.
     */
    private static RuntimeException cannotConvert(Object value, Class<?> type) {
        return new IllegalArgumentException("Can't convert object of type "
                + value.getClass().getName() + " to type " + type.getName());
    }

    /** Built with the no-arg constructor; keys without a field are ignored, missing ones stay default. */
    private static Object toBean(Map<?, ?> map, Class<?> type) {
        // A failure gives an IllegalArgumentException, where the real client throws a
        // DatabaseException.
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            // Only public fields are set, and a key with no field is dropped silently whether or
            // not the class has @IgnoreExtraProperties; the real client also uses public setters
            // and logs a warning for such a key when that annotation is missing.
            for (Field field : type.getFields()) {
                if (stored(field) && !Modifier.isFinal(field.getModifiers()) && map.containsKey(field.getName())) {
                    Object fieldValue = convert(map.get(field.getName()), field.getType());
                    if (fieldValue != null) {
                        field.set(bean, fieldValue);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName()
                    + " does not define a usable no-argument constructor", e);
        }
    }
}
