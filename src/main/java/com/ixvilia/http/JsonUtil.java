/*
 * Thin wrappers over fastjson: parse text into one object or a list of a class, and serialize an
 * object to JSON text.
 */
package com.ixvilia.http;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class JsonUtil {
    public static <T> T parse(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
