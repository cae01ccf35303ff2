/*
 * Gson serializer that writes each Date as a JSON number of epoch milliseconds rather than as a
 * formatted date string.
 */
package com.lorrora.android.quzufang.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class UtilDateSerializer implements JsonSerializer<Date> {

 public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
  return new JsonPrimitive(src.getTime()); // 序列化成毫秒
 }
}
