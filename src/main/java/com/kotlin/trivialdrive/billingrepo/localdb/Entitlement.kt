package com.kotlin.trivialdrive.billingrepo.localdb

/**
 * Common base of the stored entitlements, so EntitlementDao.insert can take any of them. It holds
 * no column: each entity declares its own premium flag and primary key.
 */
abstract class Entitlement
