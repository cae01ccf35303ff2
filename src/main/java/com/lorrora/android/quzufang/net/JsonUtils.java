/*
 * Parses server JSON into entity classes with one shared Gson that serializes Date through
 * UtilDateSerializer.
 */
package com.lorrora.android.quzufang.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorrora.android.quzufang.entity.BaseEntity;

import java.util.Date;

public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new UtilDateSerializer()).create();

    /**
     * 解析 json 为指定实体，无法解析时返回 null
     */
    public static BaseEntity parseMainBeanFromJson(String json, Class<?> c) {
        // c must be a BaseEntity subclass. Malformed JSON and a failed cast both throw
        // RuntimeException subclasses, so callers get null in either case.
        try {
            return (BaseEntity) GSON.fromJson(json, c);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
