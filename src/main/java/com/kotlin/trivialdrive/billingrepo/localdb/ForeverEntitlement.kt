package com.kotlin.trivialdrive.billingrepo.localdb

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Premium bought for good. The fixed primary key keeps a single row, so inserting again replaces it.
 */
@Entity(tableName = "foreverEntitlements")
data class ForeverEntitlement(@field:ColumnInfo(name = "premium") val isPremium: Boolean) : Entitlement() {
    @field:PrimaryKey
    var id: Int = 1
}
