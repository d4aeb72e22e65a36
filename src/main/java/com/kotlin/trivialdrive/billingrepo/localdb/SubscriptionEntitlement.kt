package com.kotlin.trivialdrive.billingrepo.localdb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Premium held through a subscription. The fixed primary key keeps a single row, so inserting again
 * replaces it.
 */
@Entity(tableName = "subEntitlements")
data class SubscriptionEntitlement(@field:ColumnInfo(name = "premium") val isPremium: Boolean) : Entitlement() {
    @field:PrimaryKey
    var id: Int = 1
}
