/*
 * Gives Room access to the three entitlement tables. Every write replaces any row with the same
 * primary key. Each read returns LiveData of at most one premium row. insert sends a mixed batch
 * to the typed insert methods inside one transaction, so a failure rolls back the whole batch.
 */
package com.kotlin.trivialdrive.billingrepo.localdb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface EntitlementDao {
    // Routes each entitlement to the insert for its concrete type
    @Transaction
   fun insert(vararg entitlements: Entitlement) {
        for (data in entitlements) {
            // An entitlement of any other type matches no branch and is not stored.
            when (data) {
                is PurchaseEntitlement -> insertPurchase(data)
                is ForeverEntitlement -> insertForever(data)
                is SubscriptionEntitlement -> insertSubscription(data)
            }
        }
    }

     /**
      * On a primary key clash, the old row is replaced, so inserting again works as an update.
      */
     @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPurchase(purchaseData: PurchaseEntitlement)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertForever(foreverData: ForeverEntitlement)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSubscription(subData: SubscriptionEntitlement)

    /**
     * The LiveData value is null while no row has premium = 1.
     */
    @Query ( "Select * from foreverEntitlements where premium = 1 LIMIT 1")
    fun getForeverEntitlements(): LiveData<ForeverEntitlement>

    @Query ( "Select * from subEntitlements where premium = 1 LIMIT 1")
    fun getSubscriptions(): LiveData<SubscriptionEntitlement>

    @Query ( "Select * from purchaseEntitlements where premium = 1 LIMIT 1")
    fun getPurchases(): LiveData<PurchaseEntitlement>

    @Delete
    fun deletePurchase (data: PurchaseEntitlement)
}
