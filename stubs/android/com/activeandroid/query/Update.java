/* Stand-in for the ActiveAndroid ORM: starts an UPDATE of a model's table. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Set set(String clause, Object... args) {
        return new Set(mType, clause, args);
    }
}
