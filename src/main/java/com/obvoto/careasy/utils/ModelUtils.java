package com.obvoto.careasy.utils;

import com.google.gson.Gson;

/**
 * JSON 文本转实体; 文本为空或格式不对时返回 null
 */
public class ModelUtils {

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
