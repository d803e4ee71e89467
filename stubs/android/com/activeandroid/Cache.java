/*
 * Stand-in for the ActiveAndroid ORM: holds the context and the database, and creates a model's
 * table from its @Table and @Column annotations on first use.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Cache {
    private static Context sContext;
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreated = new HashSet<>();

    static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        sDatabase = sContext.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null);
        sCreated.clear();
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    /** The model's table name; the table is created if it is not there yet. */
    public static synchronized String getTableName(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        // Tables are created lazily here, the first time a model's name is requested, and every
        // non-String column is INTEGER. ActiveAndroid creates its tables when the database is
        // created and maps floating-point types to REAL.
        if (sCreated.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(type)) {
                String sqlType = field.getType() == String.class ? "TEXT" : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
        return name;
    }

    static List<Field> getColumns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
