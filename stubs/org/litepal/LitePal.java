// Stand-in for LitePal (org.litepal, not served by any registry): the calls this app makes,
// done for real on Android's SQLite. assets/litepal.xml names the database, its version and
// the model classes; a model's table is its simple class name, a column each of its plain fields.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Mapper;

import java.util.List;

public class LitePal {

    public static void initialize(Context context) {
        Mapper.initialize(context);
    }

    public static SQLiteDatabase getDatabase() {
        return Mapper.database();
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Mapper.find(modelClass, null, new String[0]);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Mapper.delete(modelClass, conditions);
    }

    public static <T extends LitePalSupport> List<T> findBySQL(Class<T> modelClass, String sql, String... args) {
        return Mapper.query(modelClass, sql, args);
    }
}
