/*
 * Saves the premium flags from PremiumViewModel's two entitlement LiveData streams. Each observer
 * copies isPremium into premiumForever or premiumSubscription and then saves that flag under its
 * own key.
 */
package com.garvevik.audiosoundsprojects

import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.kotlin.trivialdrive.viewmodel.PremiumViewModel

class ContentActivity : BaseActivity() {

    override fun setupPremiumStatus() {
        Log.d(TAG, "setupPremiumStatus")
        val model = ViewModelProvider(this).get(PremiumViewModel::class.java)

        // A null entitlement leaves the flag as it was, but the current value is still saved, so
        // every emission rewrites the stored key.
        model.foreverEntitlement.observe(this, androidx.lifecycle.Observer { entitlement ->
            entitlement?.let {
                premiumForever = it.isPremium
            }
            Log.d(TAG,"savePremiumStatus  inside observe")
            savePremiumStatus("premiumForever", premiumForever)
        })

        model.subscriptionEntitlement.observe(this, androidx.lifecycle.Observer { entitlement ->
            entitlement?.let {
                premiumSubscription = it.isPremium
            }
            Log.d(TAG,"savePremiumStatus inside observe")
            savePremiumStatus("premiumSubscription", premiumSubscription)
        })
    }
}
