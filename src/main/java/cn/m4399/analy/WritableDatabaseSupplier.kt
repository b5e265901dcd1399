/*
 * Function object that returns store.helper's writable database each time it is invoked.
 */
package cn.m4399.analy

import android.database.sqlite.SQLiteDatabase

internal class WritableDatabaseSupplier(val store: EventStore) : () -> SQLiteDatabase {
    override fun invoke(): SQLiteDatabase {
        return store.helper.writableDatabase
    }
}
