/* Stand-in for the ActiveAndroid ORM: the SET and WHERE parts of an UPDATE. */
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private String mWhere;
    private final List<String> mArguments = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        From.addArguments(mArguments, args);
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        From.addArguments(mArguments, args);
        return this;
    }

    public void execute() {
        Cache.openDatabase().execSQL("UPDATE " + Cache.getTableName(mType) + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""), mArguments.toArray());
    }
}
