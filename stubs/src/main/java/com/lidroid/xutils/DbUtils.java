// Stand-in for the xUtils 2 library (not served by any registry), with only the members this SDK calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of entity objects in an SQLite database of the app. A class is stored in the table named
 * after its full name ('.' becomes '_'), created on first write; each non-static field that is not
 * {@link Transient} and holds a String, number, boolean, byte[], Date (as milliseconds) or enum (by
 * name) is a column named after it. A field "id" of int or long type is the key the database
 * assigns. Values always travel as statement parameters.
 */
public class DbUtils {

	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One open database per file, shared by every caller. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils utils = opened.get(path);
		// Opening the database here never reads or sets its version, unlike xUtils 2, whose create
		// compares it with the configured version and upgrades or drops the tables when the two
		// differ.
		if (utils == null || !utils.db.isOpen()) {
			utils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			opened.put(path, utils);
		}
		return utils;
	}

	public void save(Object entity) throws DbException {
		try {
			createTable(entity.getClass());
			insert(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			createTable(entities.get(0).getClass());
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					insert(entity);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			createTable(entityType);
			db.delete(quote(tableName(entityType)), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** All rows in insertion order; null when the class was never stored. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, new ArrayList<Object>(), null, null);
	}

	/** The rows the selector matches; null when its class was never stored. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector.getWhere(), selector.getArgs(),
				selector.getOrderBy(), null);
	}

	/** The first matching row, or null. */
	public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
		Selector selector = Selector.from(entityType).where(whereBuilder);
		List<T> rows = query(entityType, selector.getWhere(), selector.getArgs(), null, "1");
		return rows == null || rows.isEmpty() ? null : rows.get(0);
	}

	private <T> List<T> query(Class<T> type, String where, List<Object> args, String orderBy,
			String limit) throws DbException {
		try {
			String table = tableName(type);
			if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' AND name = ?",
					new String[] { table }) == 0) {
				return null;
			}
			String[] params = new String[args.size()];
			for (int i = 0; i < params.length; i++) {
				params[i] = String.valueOf(toColumn(args.get(i)));
			}
			String order = orderBy == null ? "rowid" : orderBy + ", rowid";
			List<Field> fields = columns(type);
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<T> rows = new ArrayList<T>();
			Cursor c = db.query(quote(table), null, where, params, null, null, order, limit);
			try {
				while (c.moveToNext()) {
					T entity = constructor.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i)) {
							Object v = fromColumn(c, i, f.getType());
							String n = f.getName();
							try {// 有setter时通过setter赋值
								type.getMethod("set" + Character.toUpperCase(n.charAt(0)) + n.substring(1), f.getType()).invoke(entity, v);
							} catch (NoSuchMethodException e) {
								f.set(entity, v);
							}
						}
					}
					rows.add(entity);
				}
			} finally {
				c.close();
			}
			return rows;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(tableName(type))).append(" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(quote(f.getName())).append(' ')
					.append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
	}

	private void insert(Object entity) throws IllegalAccessException {
		List<Field> fields = new ArrayList<Field>();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (Field f : columns(entity.getClass())) {
			if (!isId(f)) {
				names.append(fields.isEmpty() ? "" : ", ").append(quote(f.getName()));
				marks.append(fields.isEmpty() ? "?" : ", ?");
				fields.add(f);
			}
		}
		SQLiteStatement st = db.compileStatement("INSERT INTO " + quote(tableName(entity.getClass()))
				+ " (" + names + ") VALUES (" + marks + ")");
		try {
			for (int i = 0; i < fields.size(); i++) {
				Object v = toColumn(fields.get(i).get(entity));
				if (v == null) {
					st.bindNull(i + 1);
				} else if (v instanceof Long) {
					st.bindLong(i + 1, (Long) v);
				} else if (v instanceof Double) {
					st.bindDouble(i + 1, (Double) v);
				} else if (v instanceof byte[]) {
					st.bindBlob(i + 1, (byte[]) v);
				} else {
					st.bindString(i + 1, (String) v);
				}
			}
			st.executeInsert();
		} finally {
			st.close();
		}
	}

	/** The stored fields of a class and its superclasses. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Transient.class)
						&& sqlType(f.getType()) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t.isEnum()) {
			return "TEXT";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		if ((t.isPrimitive() && t != char.class) || t == Boolean.class || t == Integer.class
				|| t == Long.class || t == Short.class || t == Byte.class || t == Date.class) {
			return "INTEGER";
		}
		return null;
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		return f.getName().equals("id")
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	/** A field value as stored: Long, Double, String, byte[] or null. */
	private static Object toColumn(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v ? 1L : 0L;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Enum) {
			return ((Enum<?>) v).name();
		}
		if (v instanceof Float || v instanceof Double) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		return v;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromColumn(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		}
		if (t.isEnum()) {
			return Enum.valueOf((Class<Enum>) t, c.getString(i));
		}
		if (t == byte[].class) {
			return c.getBlob(i);
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		}
		if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		}
		if (t == long.class || t == Long.class) {
			return c.getLong(i);
		}
		if (t == short.class || t == Short.class) {
			return c.getShort(i);
		}
		if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}
}
