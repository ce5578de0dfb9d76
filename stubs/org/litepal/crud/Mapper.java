// Part of the LitePal stand-in (see org/litepal/LitePal.java): maps model fields to columns.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mapper {
    private static SQLiteOpenHelper helper;
    private static final List<Class<?>> models = new ArrayList<>();

    public static synchronized void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        models.clear();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = parser.getAttributeValue(null, "value");
                switch (parser.getName()) {
                    case "dbname": name = value; break;
                    case "version": version = Integer.parseInt(value); break;
                    case "mapping": models.add(Class.forName(parser.getAttributeValue(null, "class"))); break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml: " + e, e);
        }
        // The file name is always the configured name plus .db, whereas LitePal adds .db only when
        // the name lacks it.
        helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : models) createTable(db, model);
            }

            // Drops and rebuilds every mapped table on a version change, so all stored rows are
            // lost, while LitePal alters the tables to fit the new models and keeps their data.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> model : models) {
                    db.execSQL("DROP TABLE IF EXISTS " + table(model));
                    createTable(db, model);
                }
            }
        };
    }

    public static SQLiteDatabase database() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize was not called");
        return helper.getWritableDatabase();
    }

    static String table(Class<?> model) {
        return model.getSimpleName().toLowerCase();
    }

    static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null
                        || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** A model's own long or int field "id", which holds the row id as LitePal does. */
    private static Field idField(Class<?> model) {
        for (Class<?> c = model; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("id");
                if (f.getType() == long.class || f.getType() == int.class) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Fields of other types, such as char, java.util.Date or byte[], get no column here and are
     * neither stored nor loaded, whereas LitePal maps those types too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == byte.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static void createTable(SQLiteDatabase db, Class<?> model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(model)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(model)) {
            sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    private static ContentValues values(Object row, List<Field> fields) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(row);
                String column = f.getName().toLowerCase();
                if (v == null) values.putNull(column);
                else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(column, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(column, ((Number) v).longValue());
                else values.put(column, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    static boolean save(LitePalSupport row) {
        ContentValues values = values(row, columns(row.getClass()));
        SQLiteDatabase db = database();
        if (row.baseObjId > 0 && db.update(table(row.getClass()), values, "id = ?",
                new String[]{String.valueOf(row.baseObjId)}) > 0) {
            return true;
        }
        row.baseObjId = db.insert(table(row.getClass()), null, values);
        return row.baseObjId > 0;
    }

    static boolean saveOrUpdate(LitePalSupport row, String[] conditions) {
        List<?> found = find(row.getClass(), where(conditions), args(conditions));
        if (!found.isEmpty()) {
            row.baseObjId = ((LitePalSupport) found.get(0)).baseObjId;
        }
        return save(row);
    }

    static int updateAll(LitePalSupport row, String[] conditions) {
        List<Field> changed = new ArrayList<>();
        try {
            Object fresh = row.getClass().getDeclaredConstructor().newInstance();
            for (Field f : columns(row.getClass())) {
                Object now = f.get(row), was = f.get(fresh);
                if (now == null ? was != null : !now.equals(was)) changed.add(f);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (changed.isEmpty()) return 0;
        return database().update(table(row.getClass()), values(row, changed), where(conditions), args(conditions));
    }

    static int deleteRow(LitePalSupport row) {
        return database().delete(table(row.getClass()), "id = ?", new String[]{String.valueOf(row.baseObjId)});
    }

    public static int delete(Class<?> model, String[] conditions) {
        return database().delete(table(model), where(conditions), args(conditions));
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Rows always come back ordered by id here, while LitePal adds no ORDER BY unless one is asked
     * for.
     */
    public static <T> List<T> find(Class<T> model, String where, String[] args) {
        return query(model, "SELECT * FROM " + table(model) + (where == null ? "" : " WHERE " + where)
                + " ORDER BY id", args);
    }

    public static <T> List<T> query(Class<T> model, String sql, String[] args) {
        List<T> rows = new ArrayList<>();
        List<Field> fields = columns(model);
        try (Cursor c = database().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                T row = model.getDeclaredConstructor().newInstance();
                int id = c.getColumnIndex("id");
                if (id >= 0 && row instanceof LitePalSupport) ((LitePalSupport) row).baseObjId = c.getLong(id);
                Field idField = idField(model);
                if (id >= 0 && idField != null) {
                    if (idField.getType() == long.class) idField.setLong(row, c.getLong(id));
                    else idField.setInt(row, c.getInt(id));
                }
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(row, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                    else if (t == short.class || t == Short.class) f.set(row, c.getShort(i));
                    else if (t == byte.class) f.set(row, (byte) c.getInt(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
                    else f.set(row, c.getDouble(i));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
