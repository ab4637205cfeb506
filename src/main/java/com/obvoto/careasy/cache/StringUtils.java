/*
 * Turns server JSON into String maps or typed Gson objects. transJsonToMap flattens one level of
 * an object into String values, and getLoginUser applies it to the model entry of a reply that has
 * already been parsed.
 */
package com.obvoto.careasy.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.bean.CarTypeModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器应答的转换: JSON 对象转 Map, 列表转实体
 */
public class StringUtils {

    /**
     * True for null or zero length; whitespace-only text counts as non-empty.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * JSON 对象转 Map: 每个值转为字符串, 嵌套的对象和数组是其 JSON 文本
     */
    public static Map<String, Object> transJsonToMap(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // Example: {"a":1,"b":null,"c":{"d":2}} gives a = "1", b = "" and c = the text
                // {"d":2}.
                if (value == JSONObject.NULL) {
                    value = "";
                } else {
                    value = String.valueOf(value);
                }
                map.put(key, value);
            }
        } catch (JSONException e) {
            // Malformed input fails in the constructor before any key is read, so the caller gets
            // an empty map.
            e.printStackTrace();
        }
        return map;
    }

    public static <T> T convertMapToList(String json, TypeToken<T> typeToken) {
        // Gson returns null for null or empty input and throws the unchecked JsonSyntaxException
        // for malformed JSON.
        return new Gson().fromJson(json, typeToken.getType());
    }

    public static List<CarTypeModel> getCarTypeList(String json) {
        // The anonymous subclass keeps List<CarTypeModel> available at runtime despite erasure.
        return convertMapToList(json, new TypeToken<List<CarTypeModel>>() {
        });
    }

    /**
     * 登录应答 model 中的用户信息转为字符串 Map
     */
    public static Map<String, String> getLoginUser(Map<String, Object> resultMap) {
        Map<String, String> userMap = new HashMap<String, String>();
        // A missing model entry becomes the text null, which is not an object, so the result is an
        // empty map.
        Map<String, Object> model = transJsonToMap(String.valueOf(resultMap.get("model")));
        for (Map.Entry<String, Object> entry : model.entrySet()) {
            userMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return userMap;
    }
}
