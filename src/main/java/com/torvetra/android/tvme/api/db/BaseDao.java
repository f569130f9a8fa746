/*
 * Shared reflection helpers for the DAOs. A Cursor row is copied into a bean by matching column
 * names to field names, and a bean is turned into ContentValues keyed by field name for saves and
 * updates. Both directions read a per-class Field array that getFields builds once and keeps in a
 * static cache under a lock.
 */
package com.torvetra.android.tvme.api.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torvetra.android.common.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基类
 */
public class BaseDao {
	/**
	 * 唯一标识
	 */
	protected static final String SERIAL_VERSION_UID = "serialVersionUID";
	/**
	 * 关键字
	 */
	protected static final String _ID = "_id";

	/** 已加载过的javabean类字段数组。 */
	private static Map<Class<?>, Field[]> beanMap = new LinkedHashMap<Class<?>, Field[]>(50);

	/**
	 * Guards every read and write of beanMap inside getFields.
	 */
	private static Lock cacheLock = new ReentrantLock();
	
	/**
	 * 获取字段数组
	 * 
	 * @param clazz
	 *            类
	 * @return 字段数组
	 */
	protected static Field[] getFields(Class<?> clazz) {
		Field[] fields = null;
		try {
			cacheLock.lock();
			fields = beanMap.get(clazz);
			if (null == fields) {
				// getDeclaredFields gives only fields declared on this class, not inherited ones,
				// so mapped columns must be declared directly on the bean class.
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
			cacheLock.unlock();
		}
		return fields;
	}

	/**
	 * 根据字段名称查找字段
	 * 
	 * @param c
	 *            类
	 * @param fieldName
	 *            字段名称
	 * @return 根据字段名称查找到的字段
	 */
	protected static Field getFieldByName(Class<?> c, String fieldName) {
		Field[] fields = getFields(c);
		for (Field f : fields) {
			if (f.getName().equals(fieldName)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * 把数据库中的记录转换为实体的javabean对象
	 * 
	 * @param <T>
	 *            实体的javabean类
	 * @param cursor
	 *            数据结果集
	 * @param rowNum
	 *            当前结果行
	 * @param bean
	 *            返回的对象
	 * @return 返回的对象
	 */
	protected <T extends Object> T _mapRow(Cursor cursor, int rowNum, T bean) {
		String[] columns = cursor.getColumnNames();
		try {
			for (String column : columns) {
				// A column with no field of the same name yields null here, so the next line
				// throws and the catch makes the whole row map to null.
				Field field = getFieldByName(bean.getClass(), column);
				field.setAccessible(true);
				Type type = field.getGenericType();
				// Parameterised types such as List<String> are not Class instances, so those
				// fields are left unset.
				if (!(type instanceof Class<?>)) {
					continue;
				}
				Class<?> fieldClass = (Class<?>) type;
				if (String.class.isAssignableFrom(fieldClass)) {
					field.set(bean, cursor.getString(cursor
							.getColumnIndex(column)));
				} else if (Integer.class.isAssignableFrom(fieldClass)
						| int.class.isAssignableFrom(fieldClass)) {
					field.set(bean,
							cursor.getInt(cursor.getColumnIndex(column)));
				} else if (Long.class.isAssignableFrom(fieldClass)
						| long.class.isAssignableFrom(fieldClass)) {
					// Fields of any other class, for example Boolean or Double, keep the value the
					// bean already had.
					field.set(bean,
							cursor.getLong(cursor.getColumnIndex(column)));
				}
			}
		} catch (Exception e) {
			Logger.e("BaseDao", e.toString());
			return null;
		}
		return bean;
	}

	/**
	 * 把Bean的字段写入到ContentValues
	 * 
	 * @param entity
	 *            要写入的Bean对象
	 * @return 把Bean的字段写入到ContentValues后的对象
	 */
	protected ContentValues contentValues(Object entity) {
		Field[] fields = getFields(entity.getClass());
		ContentValues v = new ContentValues();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// _id is left out so the values never carry the key column, and null fields are
				// left out rather than written as NULL.
				if (!field.getName().equals(_ID)
						&& !field.getName().equals(SERIAL_VERSION_UID)
						&& field.get(entity) != null) {
					// Every value is stored as its toString text, so an Integer 5 becomes "5".
					v.put(field.getName(), field.get(entity).toString());
				}
			} catch (Exception e) {
				Logger.e("BaseDao", e.toString());
			}
		}
		return v;
	}

}
