/*
 * Shows an entry interstitial on launch and then moves on to MainActivity. onCreate initializes
 * the ads SDK, registers test devices and starts loading the ad. The listener shows the ad as soon
 * as it loads, and either closing the ad or a load error calls openMainActivity. The splash
 * therefore stays up for as long as the load takes, with no timeout of its own.
 */
package com.DrariTor.ryanotes

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class Splash : AppCompatActivity() {

    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The SDK is initialized before the interstitial below is created and loaded.
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");

        showInterstitial()
    }

    private fun showInterstitial() {
        mInterstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_Ad_id_entry))

        // Set listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Both dismissal and an error lead to MainActivity, so the app continues whether
                // or not an ad was seen.
                openMainActivity()
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.d("GGGG", "failed " + adError.errorMessage)
                openMainActivity()
            }

            override fun onAdLoaded(ad: Ad) {
                // The ad is shown the moment it loads, so the splash stays until the ad appears or
                // fails.
                mInterstitialAd.show()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }

        mInterstitialAd.loadAd(mInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build())

    }

    fun openMainActivity() {
        // Finishing before starting MainActivity removes the splash from the back stack, so back
        // from MainActivity does not return here.
        finish()

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
    }

    override fun onDestroy() {
        // mInterstitialAd is assigned in onCreate, so it is initialized by the time this runs.
        mInterstitialAd.destroy()
        super.onDestroy()
    }
}
