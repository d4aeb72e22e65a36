package com.kotlin.trivialdrive

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garvevik.audiosoundsprojects.R
import com.helper.admob.aoa.ProPackagesHelper
import com.kotlin.trivialdrive.billingrepo.localdb.Entitlement
import com.kotlin.trivialdrive.billingrepo.localdb.ForeverEntitlement
import com.kotlin.trivialdrive.billingrepo.localdb.LocalBillingDb
import com.kotlin.trivialdrive.billingrepo.localdb.SubscriptionEntitlement
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Offers the premium forever product and the subD1 subscription. Premium is stored only once the
 * store (ProPackagesHelper) reports the product as purchased.
 */
class PurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        findViewById<TextView>(R.id.purchase_promo_text)!!.text = intent.getStringExtra(EXTRA_PROMO_TEXT) ?: ""

        findViewById<Button>(R.id.purchase_forever_button)!!.setOnClickListener {
            buy(getString(R.string.purchase_forever_sku)) { ForeverEntitlement(true) }
        }
        findViewById<Button>(R.id.purchase_subscription_button)!!.setOnClickListener {
            buy(getString(R.string.subD1)) { SubscriptionEntitlement(true) }
        }
    }

    /**
     * Stores the entitlement only if the store reports the sku as purchased; otherwise nothing
     * changes and the user is told the purchase did not complete.
     */
    private fun buy(sku: String, entitlement: () -> Entitlement) {
        if (!ProPackagesHelper.isPurchased(sku)) {
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show()
            return
        }
        val dao = LocalBillingDb.getDatabase(this).entitlementDao
        val data = entitlement()
        // Room forbids writes on the main thread.
        writeExecutor.execute {
            dao.insert(data)
            runOnUiThread {
                Toast.makeText(this, R.string.purchase_thank_you, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_PROMO_TEXT = "PROMO_TEXT"

        /**
         * One background thread for every write, so entitlements are stored in click order.
         */
        private val writeExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
