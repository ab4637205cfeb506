package com.obvoto.careasy.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.cache.StringUtils;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON 解析工具: 对象用 Gson, 键值用 StringUtils.transJsonToMap (嵌套对象保持 JSON 文本)
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        return GSON.fromJson(json, token.getType());
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T parseObject(String json, TypeToken<T> token) {
        return fromJson(json, token);
    }

    public static <T> T parseList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseList(String json, TypeToken<T> token) {
        return fromJson(json, token);
    }

    public static <T> T jsonToObject(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T jsonToObject(String json, TypeToken<T> token) {
        return fromJson(json, token);
    }

    public static <T> T parseToObject(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseToObject(String json, TypeToken<T> token) {
        return fromJson(json, token);
    }

    public static <T> T toList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T toList(String json, TypeToken<T> token) {
        return fromJson(json, token);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> jsonToMap(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> parseJsonToMap(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> parseMap(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> parseObject(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> parseToMap(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> toJsonObject(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> toMap(String json) {
        return (Map<String, V>) (Map<String, ?>) textMap(json);
    }

    /** 与 StringUtils.transJsonToMap 相同, 但嵌套的对象和数组也转为 JSON 文本 (调用处按 String 取用) */
    private static Map<String, Object> textMap(String json) {
        Map<String, Object> map = StringUtils.transJsonToMap(json);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            entry.setValue(String.valueOf(entry.getValue()));
        }
        return map;
    }
}
