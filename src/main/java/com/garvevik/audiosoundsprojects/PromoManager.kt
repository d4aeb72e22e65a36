/*
 * Collects promotional actions around one Context: it builds share text, holds an optional
 * interstitial, and opens PurchaseActivity with a promo list. prepareAd must run before showAd,
 * and isAdAvailable reports whether it has.
 */
package com.garvevik.audiosoundsprojects

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.appbrain.b_2
import com.appbrain.i
import com.kotlin.trivialdrive.PurchaseActivity

class PromoManager(private val context: Context) {

    private var interstitial: i? = null

    /**
     * True only for non-premium users after prepareAd has stored an interstitial; false before
     * that or for premium users.
     */
    fun isAdAvailable(premium: Boolean) = !premium && interstitial != null

    fun getShareText(): String {
        // The package name is appended right after SHARE_LINK with no separator.
        return context.getString(R.string.SHARE_MESSAGE) +" \n\n" +
                context.getString(R.string.SHARE_LINK)+
                context.packageName
    }

    fun prepareAd(activity: Activity) {
        val builder = i.f()
        builder.j(b_2.m)
        builder.m(activity)
        builder.i(context)
        interstitial = builder
    }

    /**
     * Calling this before prepareAd throws NullPointerException, because of the !! on a null
     * interstitial.
     */
    fun showAd() = interstitial!!.p(context)

    fun openPurchaseScreen() {
        // Builds five lines, each made of PROMO_PREFIX, one feature string and a newline, so the
        // text also ends with a newline.
        val promoText = context.getString(R.string.PROMO_PREFIX) + context.getString(R.string.PROMO_FEATURE_1) + "\n" +
                        context.getString(R.string.PROMO_PREFIX) + context.getString(R.string.PROMO_FEATURE_2) + "\n" +
                        context.getString(R.string.PROMO_PREFIX) + context.getString(R.string.PROMO_FEATURE_3) + "\n" +
                        context.getString(R.string.PROMO_PREFIX) + context.getString(R.string.PROMO_FEATURE_4) + "\n" +
                        context.getString(R.string.PROMO_PREFIX) + context.getString(R.string.PROMO_FEATURE_5) + "\n"

        val intent = Intent(context, PurchaseActivity::class.java)
        intent.putExtra("PROMO_TEXT", promoText)
        context.startActivity(intent)
    }
}
