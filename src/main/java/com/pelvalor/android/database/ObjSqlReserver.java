package com.pelvalor.android.database;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns an entity into ContentValues by reflection: each public instance field becomes the column
 * of the same name, so an entity's fields must equal its table's columns. Static fields are
 * skipped, and so are id and _id, which the table's AUTOINCREMENT key fills.
 */
public class ObjSqlReserver {

	public static ContentValues getContentValuesByObj(Object obj) throws Exception {
		ContentValues cv = new ContentValues();
		for (Field field : obj.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			String name = field.getName();
			if (name.equals("id") || name.equals("_id")) {
				continue;
			}
			Object value = field.get(obj);
			if (value == null) {
				cv.putNull(name);
			} else if (value instanceof Long || value instanceof Integer
					|| value instanceof Short || value instanceof Byte) {
				cv.put(name, ((Number) value).longValue());
			} else if (value instanceof Double || value instanceof Float) {
				cv.put(name, ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				cv.put(name, (Boolean) value);
			} else {
				cv.put(name, String.valueOf(value));
			}
		}
		return cv;
	}
}
