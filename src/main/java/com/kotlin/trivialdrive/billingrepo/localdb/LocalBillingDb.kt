/*
 * Declares the Room database that holds the three entitlement tables and exposes their DAOs.
 * getDatabase creates a single instance on first use and returns it on every later call.
 */
package com.kotlin.trivialdrive.billingrepo.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PurchaseEntitlement::class, ForeverEntitlement::class, SubscriptionEntitlement::class], version = 1, exportSchema = false)
abstract class LocalBillingDb : RoomDatabase() {

    abstract val entitlementDao: EntitlementDao
    abstract val purchaseDao: PurchaseDao
    abstract val skuDao: SkuDao

    companion object {
        @Volatile private var instance: LocalBillingDb? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check stops two threads from both building it.
         */
        fun getDatabase(context: Context): LocalBillingDb =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context.applicationContext).also { instance = it }
            }

        private fun buildDatabase(context: Context): LocalBillingDb {
            val builder = Room.databaseBuilder(context, LocalBillingDb::class.java, DATABASE_NAME)
            // A schema version change drops and recreates the tables instead of migrating them,
            // which loses the stored entitlements.
            builder.fallbackToDestructiveMigration()
            return builder.build()
        }

        private val DATABASE_NAME = "purchase_db"
    }
}
