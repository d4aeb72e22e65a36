package com.kotlin.trivialdrive.billingrepo.localdb

import androidx.room.Dao

/**
 * Declared by LocalBillingDb; no caller needs any query yet.
 */
@Dao
interface PurchaseDao
