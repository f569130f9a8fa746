package com.torvetra.android.common.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * json 与对象互转
 */
public class GsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * Use this overload for generic types such as lists, because a Class cannot carry the element
	 * type.
	 */
	public static <T> T transformJson2Vo(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static <T> T transformJson2Vo(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	public static String transformVo2Json(Object vo) {
		return GSON.toJson(vo);
	}
}
