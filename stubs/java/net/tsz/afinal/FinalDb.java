// Working replacement for afinal's FinalDb: keeps objects in SQLite (database "afinal.db"), one
// table per class named from the class, one column per declared non-static field of type String,
// int, long, double or boolean (or their boxed forms); the field "_id" (or else "id") is the
// integer primary key, assigned back on save. Values always go in as bound parameters; names
// come from the class itself, and an orderBy must name one of its fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class,
			Integer.class, long.class, Long.class, double.class, Double.class, boolean.class,
			Boolean.class);

	private final SQLiteDatabase db;
	private final Map<Class<?>, List<Field>> tables = new HashMap<Class<?>, List<Field>>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	public void save(Object entity) {
		List<Field> fields = table(entity.getClass());
		Field key = fields.get(0);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				Object v = f.get(entity);
				if (f == key && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof String) {
					values.put(f.getName(), (String) v);
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Double) {
					values.put(f.getName(), (Double) v);
				} else {
					values.put(f.getName(), ((Number) v).longValue());
				}
			}
			long id = db.insertOrThrow(tableName(entity.getClass()), null, values);
			if (key.getType() == int.class || key.getType() == Integer.class) {
				key.set(entity, (int) id);
			} else {
				key.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the row with the object's key. */
	public void delete(Object entity) {
		Field key = table(entity.getClass()).get(0);
		try {
			db.delete(tableName(entity.getClass()), "\"" + key.getName() + "\" = ?",
					new String[] { String.valueOf(key.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** orderBy: a field name, optionally followed by ASC or DESC; null for no order. */
	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		List<Field> fields = table(clazz);
		String order = null;
		if (orderBy != null) {
			String[] words = orderBy.trim().split("\\s+");
			Field column = null;
			for (Field f : fields) {
				if (f.getName().equals(words[0])) {
					column = f;
				}
			}
			if (column == null || words.length > 2 || (words.length == 2
					&& !words[1].equalsIgnoreCase("ASC") && !words[1].equalsIgnoreCase("DESC"))) {
				throw new IllegalArgumentException("orderBy is not a field of " + clazz.getName()
						+ ": " + orderBy);
			}
			order = "\"" + column.getName() + "\"" + (words.length == 2 ? " " + words[1] : "");
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(tableName(clazz), null, null, null, null, null, order);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndexOrThrow(f.getName());
					if (!c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == String.class) {
			return c.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		}
		return c.getInt(i) != 0;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_').replace('$', '_');
	}

	/** The class's columns, key first; the table is made the first time the class is seen. */
	private synchronized List<Field> table(Class<?> clazz) {
		List<Field> fields = tables.get(clazz);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
						&& TYPES.contains(f.getType())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		Field key = null;
		for (Field f : fields) {
			Class<?> t = f.getType();
			boolean integral = t == int.class || t == Integer.class || t == long.class || t == Long.class;
			if (integral && (f.getName().equals("_id") || (f.getName().equals("id") && key == null))) {
				key = f;
			}
		}
		if (key == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no integer _id or id field");
		}
		fields.remove(key);
		fields.add(0, key);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(clazz)).append("\" (\"").append(key.getName())
				.append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields.subList(1, fields.size())) {
			Class<?> t = f.getType();
			sql.append(", \"").append(f.getName()).append("\" ").append(t == String.class ? "TEXT"
					: t == double.class || t == Double.class ? "REAL" : "INTEGER");
		}
		db.execSQL(sql.append(")").toString());
		tables.put(clazz, fields);
		return fields;
	}
}
