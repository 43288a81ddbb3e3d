package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the settings parts that map one to one onto the device's JSON: a field and its key
 * share the name. Fields of plain types (numbers, booleans, text and their arrays) are read by
 * parseJsonValue and written by toJson; the rest each class handles itself.
 */
public class BaseDeviceLocalInfo implements IJsonParam, Serializable {

    private static final long serialVersionUID = 4702585014656778651L;

    /**
     * Sets each plain field of target, its superclasses' included, from the key of the same name
     * in json or in one of its objects named by sections. A key that is missing or of another type
     * leaves the field unchanged.
     */
    public static void parseJsonValue(Object target, JSONObject json, String[] sections) {
        if (target == null || json == null) {
            return;
        }
        readFields(target, json);
        if (sections != null) {
            for (String section : sections) {
                JSONObject sectionJson = json.optJSONObject(section);
                if (sectionJson != null) {
                    readFields(target, sectionJson);
                }
            }
        }
    }

    private static void readFields(Object target, JSONObject json) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                    continue;
                }
                try {
                    Object value = readValue(field.getType(), json.get(field.getName()));
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Object readValue(Class<?> type, Object value) throws JSONException {
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(Integer.parseInt(String.valueOf(value)));
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(Long.parseLong(String.valueOf(value)));
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(Double.parseDouble(String.valueOf(value)));
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(Float.parseFloat(String.valueOf(value)));
        } else if (type == boolean.class || type == Boolean.class) {
            // Devices send switches as true/false or as 1/0.
            if (value instanceof Boolean) {
                return value;
            }
            return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(String.valueOf(value));
        } else if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int[].class && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            int[] ints = new int[array.length()];
            for (int i = 0; i < ints.length; i++) {
                ints[i] = array.getInt(i);
            }
            return ints;
        } else if (type == String[].class && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        }
        return null;
    }

    /**
     * The plain fields as a JSONObject; unset (null) fields are left out.
     */
    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || json.has(field.getName())) {
                    continue;
                }
                Class<?> type = field.getType();
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value == null) {
                        continue;
                    }
                    if (type.isPrimitive() || value instanceof Number || value instanceof Boolean || value instanceof String) {
                        json.put(field.getName(), value);
                    } else if (value instanceof int[]) {
                        JSONArray array = new JSONArray();
                        for (int item : (int[]) value) {
                            array.put(item);
                        }
                        json.put(field.getName(), array);
                    } else if (value instanceof String[]) {
                        JSONArray array = new JSONArray();
                        for (String item : (String[]) value) {
                            array.put(item);
                        }
                        json.put(field.getName(), array);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }
}
