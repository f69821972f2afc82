/*
 * Keeps one store's purchase records in an SQLite file named by the caller, at schema version 1.
 * purchase_records holds consumable purchases keyed by transaction id. purchased_items holds owned
 * items keyed by store item id, with an expiry in epoch milliseconds. An add replaces any row with
 * the same key, so writing the same purchase twice leaves one row.
 */
package kr.co.sysavan.ssiap.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.Date
import kr.co.sysavan.ssiap.PurchaseManager.ConsumableRecord
import kr.co.sysavan.ssiap.PurchaseManager.ExpiringItem
import kr.co.sysavan.ssiap.PurchaseManager.PurchaseRecord

// A store's purchase records, kept in SQLite so that they survive a restart: the consumable purchases not yet
// consumed, and the items owned with the date they expire.
class DbBase(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        // Both tables are created the first time the file opens; the record columns follow
        // PurchaseRecord's fields in order.
        db.execSQL("CREATE TABLE purchase_records (transaction_id TEXT PRIMARY KEY, store_item_id TEXT, payload TEXT, market_payload TEXT, signature TEXT)")
        db.execSQL("CREATE TABLE purchased_items (store_item_id TEXT PRIMARY KEY, expired_date INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun addPurchaseRecord(record: PurchaseRecord) {
        val values = ContentValues()
        values.put("transaction_id", record.transactionId)
        values.put("store_item_id", record.storeItemId)
        values.put("payload", record.payloadData)
        values.put("market_payload", record.marketPayloadData)
        values.put("signature", record.signatureData)
        writableDatabase.insertWithOnConflict("purchase_records", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun removePurchaseRecord(transactionId: String) {
        // Deletes by transaction id; an id with no row changes nothing.
        writableDatabase.delete("purchase_records", "transaction_id = ?", arrayOf(transactionId))
    }

    fun getPurchaseRecords(): ArrayList<ConsumableRecord> {
        val list = ArrayList<ConsumableRecord>()
        // use closes the cursor even if reading throws; rows come back in no set order.
        readableDatabase.rawQuery("SELECT transaction_id, store_item_id, payload, market_payload, signature FROM purchase_records", null).use {
            while (it.moveToNext()) {
                list.add(ConsumableRecord(PurchaseRecord(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4))))
            }
        }
        return list
    }

    fun addPurchasedItem(item: ExpiringItem) {
        val values = ContentValues()
        values.put("store_item_id", item.storeItemId)
        // Stored as milliseconds since the epoch, which getPurchasedItems turns back into a Date.
        values.put("expired_date", item.expiredDate.time)
        writableDatabase.insertWithOnConflict("purchased_items", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getPurchasedItems(): Iterable<ExpiringItem> {
        val list = ArrayList<ExpiringItem>()
        readableDatabase.rawQuery("SELECT store_item_id, expired_date FROM purchased_items", null).use {
            while (it.moveToNext()) {
                // The 1 is not stored, so every item read back carries it whatever was written.
                list.add(ExpiringItem(it.getString(0), 1, Date(it.getLong(1))))
            }
        }
        return list
    }

    /**
     * Returns a new Date on each call, so a caller changing it affects no one else.
     */
    companion object {
        // items that never expire: 9999-12-31
        @JvmStatic
        fun getPermanentDate(): Date = Date(253402214400000L)
    }
}
