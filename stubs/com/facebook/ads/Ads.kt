/*
 * Stand-in for the ad SDK, which no registry here serves; it holds only the members the app calls.
 * No ad is ever served: a load reports an error to its listener and isAdLoaded stays false. Only a
 * test that sets InterstitialAd.serveForTests gets a loaded interstitial, whose show() reports it
 * displayed and then dismissed.
 */
package com.facebook.ads

import android.content.Context
import android.util.Log
import android.view.View

interface Ad

class AdError(val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

enum class AdSize { BANNER_HEIGHT_50, RECTANGLE_HEIGHT_250 }

object AdSettings {
    /**
     * Does nothing here, while the Audience Network SDK registers the device hash so that device
     * receives test ads.
     */
    fun addTestDevice(deviceHash: String) {}
}

object AudienceNetworkAds {
    /**
     * Does nothing here, while the SDK starts its own initialisation.
     */
    fun initialize(context: Context) {}
}

class LoadAdConfig<L : AdListener>(val listener: L?) {
    class Builder<L : AdListener> {
        private var listener: L? = null

        fun withAdListener(listener: L) = apply { this.listener = listener }

        fun build() = LoadAdConfig(listener)
    }
}

private val noFill = AdError("No fill: this build serves no ads")

class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    fun buildLoadAdConfig() = LoadAdConfig.Builder<AdListener>()

    fun loadAd() = loadAd(buildLoadAdConfig().build())

    fun loadAd(config: LoadAdConfig<AdListener>) {
        config.listener?.onError(this, noFill)
    }

    fun destroy() {}
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    var isAdLoaded = false
        private set
    private var listener: InterstitialAdListener? = null

    fun buildLoadAdConfig() = LoadAdConfig.Builder<InterstitialAdListener>()

    fun loadAd(config: LoadAdConfig<InterstitialAdListener>) {
        listener = config.listener
        isAdLoaded = serveForTests
        if (isAdLoaded) listener?.onAdLoaded(this) else listener?.onError(this, noFill)
    }

    fun show() {
        if (!isAdLoaded) return
        isAdLoaded = false
        Log.d("InterstitialAd", "shown")
        listener?.onInterstitialDisplayed(this)
        listener?.onInterstitialDismissed(this)
    }

    fun destroy() {
        listener = null
        isAdLoaded = false
    }

    companion object {
        /** Set only by a test's own call; the app never serves an ad. */
        var serveForTests = false
    }
}
