/*
 * Reflection helpers that move values between an object's declared fields and database columns of
 * the same name. Field lists are built once per class, made accessible, stripped of
 * serialVersionUID, and cached in a static map shared by every subclass under one lock. _mapRow
 * copies cursor columns into matching fields. contentValues turns the non-null fields into text
 * values for writing.
 */
package com.mitera.waterdrop.lib.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mitera.waterdrop.lib.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基类，封装了常用的对象与Cursor转化方法
 * 
 */
public class BaseDao {
	protected static final String _ID = "_id";
	protected static final String SERIAL_VERSION_UID = "serialVersionUID";

	/**
	 * Uses getDeclaredFields, so fields inherited from superclasses are never mapped. The cached
	 * array is returned as-is to every caller.
	 */
	protected static Field[] getFields(Class<?> clazz) {
		Field[] fields = null;
		try {
			// The lock covers both the lookup and the put, so two threads can't build the same
			// entry at once.
			lock1.lock();
			fields = beanMap.get(clazz);
			if (fields == null) {
				fields = clazz.getDeclaredFields();
				List<Field> cacheFields = new ArrayList<Field>();
				for (Field f : fields) {
					f.setAccessible(true);
					if (!SERIAL_VERSION_UID.equals(f.getName())) {
						cacheFields.add(f);
					}
				}
				fields = cacheFields.toArray(new Field[cacheFields.size()]);
				beanMap.put(clazz, fields);
			}
		} finally {
			lock1.unlock();
		}
		return fields;
	}

	/**
	 * Linear scan over the cached fields; returns null when no field has the given name.
	 */
	protected static Field getFieldByName(Class<?> clazz, String name) {
		Field f = null;
		for (Field field : getFields(clazz)) {
			if (field.getName().equals(name)) {
				f = field;
				break;
			}
		}
		return f;
	}

	/**
	 * For each column name, finds the field of the same name and sets it only for String,
	 * Integer/int and Long/long types. Other and generic field types are left unchanged. Any
	 * exception, including a column with no matching field, makes the method return null. rowNum
	 * is not used.
	 */
	protected <T> T _mapRow(Cursor cursor, int rowNum, T obj) {
		String[] keys = cursor.getColumnNames();
		try {
			for (String key : keys) {
				Field f = getFieldByName(obj.getClass(), key);
				f.setAccessible(true);
				Type t = f.getGenericType();
				if (t instanceof Class) {
					Class<?> targetType = (Class<?>) t;
					if (String.class.isAssignableFrom(targetType)) {
						int index = cursor.getColumnIndex(key);
						if (index >= 0) {
							f.set(obj, cursor.getString(cursor.getColumnIndex(key)));
						}
					} else if (Integer.class.isAssignableFrom(targetType) | int.class.isAssignableFrom(targetType)) {
						int index = cursor.getColumnIndex(key);
						if (index >= 0) {
							f.set(obj, cursor.getInt(cursor.getColumnIndex(key)));
						}
					} else if (Long.class.isAssignableFrom(targetType) | long.class.isAssignableFrom(targetType)) {
						int index = cursor.getColumnIndex(key);
						if (index >= 0) {
							f.set(obj, cursor.getLong(cursor.getColumnIndex(key)));
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.exception(e);
			obj = null;
		}
		return obj;
	}

	/**
	 * Stores each non-null field as its toString text, skipping _id and serialVersionUID. A field
	 * that throws is logged and left out, and the rest are still added.
	 */
	protected ContentValues contentValues(Object entity) {
		Field[] fields = getFields(entity.getClass());
		ContentValues v = new ContentValues();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				String key = field.getName();
				if (key.equals(_ID) || key.equals(SERIAL_VERSION_UID)) {
					continue;
				}
				if (field.get(entity) != null) {
					v.put(field.getName(), field.get(entity).toString());
				}
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
		return v;
	}

	/**
	 * Static, so one cache serves every DAO; 50 is only the initial capacity.
	 */
	private static Map<Class<?>, Field[]> beanMap = new LinkedHashMap<Class<?>, Field[]>(50);
	private static Lock lock1 = new ReentrantLock();

}
