/*
 * Stand-in for the ActiveAndroid ORM: the FROM and WHERE parts of a SELECT; where-clauses chain
 * with AND.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArguments = new ArrayList<>();

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        addArguments(mArguments, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> result = new ArrayList<>();
        String sql = "SELECT * FROM " + Cache.getTableName(mType)
                + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
        Cursor cursor = Cache.openDatabase().rawQuery(sql, mArguments.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = (T) mType.newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        cursor.close();
        return result;
    }

    public <T extends Model> T executeSingle() {
        // This stub reads every matching row and keeps the first, while ActiveAndroid's
        // executeSingle adds LIMIT 1 to the query.
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    static void addArguments(List<String> to, Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Boolean) {
                to.add((Boolean) arg ? "1" : "0");
            } else {
                to.add(String.valueOf(arg));
            }
        }
    }
}
