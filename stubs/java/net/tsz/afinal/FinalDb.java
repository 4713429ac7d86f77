// Working replacement for afinal's FinalDb: keeps objects in SQLite (database "afinal.db"), one
// table per class named from the class, one column per declared non-static field of type String,
// int or Integer; the int field "_id" is the primary key, assigned back on save. Values always go
// in as bound parameters; names come from the class itself, and an orderBy must name one of its
// fields.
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
			Integer.class);

	private final SQLiteDatabase db;
	private final Map<Class<?>, List<Field>> tables = new HashMap<Class<?>, List<Field>>();

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	/**
	 * Unlike afinal's save, which leaves the entity's id as it was, this writes the new row id
	 * back into _id after every successful insert.
	 */
	public void save(Object entity) {
		List<Field> fields = table(entity.getClass());
		Field key = fields.get(0);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				Object v = f.get(entity);
				if (f == key && (Integer) v == 0) {
					continue;
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof String) {
					values.put(f.getName(), (String) v);
				} else {
					values.put(f.getName(), (Integer) v);
				}
			}
			key.set(entity, (int) db.insertOrThrow(tableName(entity.getClass()), null, values));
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

	/** orderBy: the name of one of the class's fields. */
	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		// afinal pastes orderBy into the query as raw SQL, so "_id desc" works there; here only a
		// bare field name passes the check below, and rows always come back ascending.
		List<Field> fields = table(clazz);
		boolean known = false;
		for (Field f : fields) {
			known |= f.getName().equals(orderBy);
		}
		if (!known) {
			throw new IllegalArgumentException("orderBy is not a field of " + clazz.getName()
					+ ": " + orderBy);
		}
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(tableName(clazz), null, null, null, null, null, "\"" + orderBy + "\"");
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int i = c.getColumnIndexOrThrow(f.getName());
					if (!c.isNull(i)) {
						f.set(entity, f.getType() == String.class ? c.getString(i) : c.getInt(i));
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
		for (Field f : clazz.getDeclaredFields()) {
			int mod = f.getModifiers();
			// afinal also stores long, boolean, Date and other field types; here any field not of
			// the three TYPES is skipped.
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
					&& TYPES.contains(f.getType())) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		Field key = null;
		for (Field f : fields) {
			if (f.getType() == int.class && f.getName().equals("_id")) {
				key = f;
			}
		}
		if (key == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no int _id field");
		}
		fields.remove(key);
		fields.add(0, key);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(clazz)).append("\" (\"").append(key.getName())
				.append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields.subList(1, fields.size())) {
			sql.append(", \"").append(f.getName()).append("\" ")
					.append(f.getType() == String.class ? "TEXT" : "INTEGER");
		}
		db.execSQL(sql.append(")").toString());
		tables.put(clazz, fields);
		return fields;
	}
}
