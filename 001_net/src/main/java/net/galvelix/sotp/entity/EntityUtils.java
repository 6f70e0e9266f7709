/*
 * Reflection helpers around the protocol entities. ObjectToString renders an object's own declared
 * fields as JSON-like text. The two getObject overloads create a new instance and copy either a
 * Response's Pv values or a string map into fields whose names match the keys with '-' turned into
 * '_'.
 */
package net.galvelix.sotp.entity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.galvelix.utils.ReflectionUtils;

public class EntityUtils {
	/**
	 * Reads only the class's own declared fields, not inherited ones. Numbers and booleans,
	 * primitive or boxed, are written bare; any other type is quoted through its string form, so a
	 * null String becomes "null" in quotes. A field that cannot be read prints a stack trace and
	 * is left out.
	 */
	public static String ObjectToString(Object obj) {
		if (obj == null)
			return "对象为空";
		String jsonStr = "{";
		Class clazz = obj.getClass();
		Field[] declaredFields = clazz.getDeclaredFields();
		for (Field field : declaredFields) {
			field.setAccessible(true);
			try {
				if (field.getType() == long.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.getLong(obj) + ",\n");
				} else if (field.getType() == double.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.getDouble(obj) + ",\n");
				} else if (field.getType() == float.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.getFloat(obj) + ",\n");
				} else if (field.getType() == int.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.getInt(obj) + ",\n");
				} else if (field.getType() == boolean.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.getBoolean(obj) + ",\n");
				} else if (field.getType() == Integer.class || field.getType() == Boolean.class
						|| field.getType() == Double.class || field.getType() == Float.class
						|| field.getType() == Long.class) {
					jsonStr += ("\"" + field.getName() + "\":" + field.get(obj) + ",\n");
				} else if (field.getType() == String.class) {
					jsonStr += ("\"" + field.getName() + "\":\"" + field.get(obj) + "\",\n");
				} else {
					jsonStr += ("\"" + field.getName() + "\":\"" + field.get(obj) + "\",\n");
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		jsonStr += "}";
		return jsonStr;
	}

	/**
	 * Needs an accessible no-arg constructor; if creating the instance fails, the exception is
	 * swallowed and null is returned. Only the Pv list is copied, not the header params, and a Pv
	 * named user-id goes to a field user_id with its value object passed unchanged.
	 */
	public static <T> T getObject(Response res, Class<T> cls) {
		try {
			T entity = cls.newInstance();
			// 获取扩展参数
			List<PvParam> pvs = res.getPvs();
			for (PvParam pv : pvs) {
				// The name bytes are decoded with the default charset. replaceAll takes a regex,
				// but a lone hyphen matches itself.
				ReflectionUtils.setFieldValue(entity, new String(pv.getParamName()).replaceAll("-", "_"), pv.getParamValue());
			}
			return entity;
		} catch (InstantiationException | IllegalAccessException e) {}
		return null;
	}
	
	/**
	 * Works like the Response overload but takes a string map, so every value reaches
	 * ReflectionUtils.setFieldValue as a String.
	 */
	public static <T> T getObject(Map<String,String> map,Class<T> cls){
		try {
			T entity  = cls.newInstance() ;
			Set<String> keySet = map.keySet();
			for(String key : keySet){
				ReflectionUtils.setFieldValue(entity, key.replaceAll("-", "_"), map.get(key));
			}
			return entity ;
		} catch (InstantiationException | IllegalAccessException e) {}
		return null ;
	}
	
}
