package net.galvelix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

	/**
	 * Sets the field declared by obj's class or a superclass, turning value into the field's type
	 * (through its text, so "12" or 12L both fill an int). An enum field takes the constant whose
	 * getValue() equals the number, or whose name equals the text. A missing field is ignored.
	 */
	public static void setFieldValue(Object obj, String fieldName, Object value) {
		// Walks up so an inherited private field is found; the nearest declaring class wins.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				Object v = convert(field.getType(), value);
				// field.set cannot take null for a primitive, so such a field keeps its value.
				if (v != null || !field.getType().isPrimitive())
					field.set(obj, v);
				// Stops at the first class declaring the name, even when the value did not
				// convert.
				return;
			} catch (NoSuchFieldException e) {
			} catch (Exception e) {
				Log.debug(Log.SOTP_FAILURE, "字段" + fieldName + "赋值失败:" + e);
				return;
			}
		}
	}

	private static Object convert(Class<?> type, Object value) throws Exception {
		if (value == null || type.isInstance(value))
			return value;
		String s = value instanceof byte[] ? new String((byte[]) value, "UTF-8") : String.valueOf(value);
		if (type == String.class)
			return s;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(s);
		if (type == long.class || type == Long.class)
			return Long.valueOf(s);
		// "1", or "true" in any case, gives true; any other text gives false.
		if (type == boolean.class || type == Boolean.class)
			return "1".equals(s) || Boolean.parseBoolean(s);
		if (type == double.class || type == Double.class)
			return Double.valueOf(s);
		if (type == float.class || type == Float.class)
			return Float.valueOf(s);
		if (type.isEnum()) {
			Method getValue = null;
			try {
				getValue = type.getMethod("getValue");
				getValue.setAccessible(true);
			} catch (NoSuchMethodException e) {
			}
			for (Object constant : type.getEnumConstants()) {
				if (((Enum<?>) constant).name().equals(s)
						|| getValue != null && String.valueOf(getValue.invoke(constant)).equals(s))
					return constant;
			}
			// With no matching constant, a non-primitive enum field is set to null.
			return null;
		}
		// Other types get the value unchanged; if it does not fit, field.set throws and that is
		// logged.
		return value;
	}
}
