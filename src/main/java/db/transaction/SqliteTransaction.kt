/*
 * Runs body in a SQLite transaction, exclusive unless told otherwise, and marks it successful only
 * after body returns, so a throw rolls it back.
 */
package db.transaction

import android.database.sqlite.SQLiteDatabase

inline fun <T> SQLiteDatabase.transaction(exclusive:Boolean  = true, body: SQLiteDatabase.() -> T): T {
	if(exclusive) {
		beginTransaction()
	} else {
		beginTransactionNonExclusive()
	}

	try {
        val result = body()
        setTransactionSuccessful()
        return result
    }
    finally {
        endTransaction()
    }
}
