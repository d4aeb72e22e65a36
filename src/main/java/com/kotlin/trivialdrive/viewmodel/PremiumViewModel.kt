package com.kotlin.trivialdrive.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.kotlin.trivialdrive.billingrepo.localdb.ForeverEntitlement
import com.kotlin.trivialdrive.billingrepo.localdb.LocalBillingDb
import com.kotlin.trivialdrive.billingrepo.localdb.SubscriptionEntitlement

/**
 * Exposes the stored premium entitlements. Public (Application) constructor, so the default
 * AndroidViewModelFactory of ViewModelProvider(activity) can build it.
 */
class PremiumViewModel(application: Application) : AndroidViewModel(application) {

    private val entitlementDao = LocalBillingDb.getDatabase(application).entitlementDao

    /**
     * Emits null while no premium forever row exists.
     */
    val foreverEntitlement: LiveData<ForeverEntitlement> = entitlementDao.getForeverEntitlements()

    /**
     * Emits null while no premium subscription row exists.
     */
    val subscriptionEntitlement: LiveData<SubscriptionEntitlement> = entitlementDao.getSubscriptions()
}
