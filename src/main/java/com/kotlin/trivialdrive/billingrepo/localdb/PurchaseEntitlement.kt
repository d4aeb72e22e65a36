package com.kotlin.trivialdrive.billingrepo.localdb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One-time purchase entitlement. The fixed primary key keeps a single row, so inserting again
 * replaces it.
 */
@Entity(tableName = "purchaseEntitlements")
data class PurchaseEntitlement(@field:ColumnInfo(name = "premium") val isPremium: Boolean) : Entitlement() {
    @field:PrimaryKey
    var id: Int = 1
}
