/*
 * Shows the stored notes in a two-column staggered grid, with a bottom banner ad and a popup menu
 * for rating the app, sharing it and browsing the publisher's other apps in the store. onCreate
 * starts loading an exit interstitial and the banner. onStart reloads every note through
 * NoteService each time the activity becomes visible, so a note added in AddNewNote appears on
 * return. A back press shows the exit interstitial if it has loaded, and closing that ad leads to
 * the same exit dialog that is shown directly otherwise. onDestroy releases both ads and any exit
 * dialog.
 */
package com.DrariTor.ryanotes

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.DrariTor.ryanotes.adapter.NoteAdapter
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.note.AddNewNote
import com.DrariTor.ryanotes.service.NoteService
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList

class MainActivity : AppCompatActivity() {
    /**
     * Set in onCreate and checked in onBackPressed; it is initialized before back presses or
     * onDestroy can reach it.
     */
    private lateinit var exitInterstitialAd: InterstitialAd
    private lateinit var adView: AdView
    /**
     * Holds the most recently built exit dialog; each back press overwrites it with a new one.
     */
    lateinit var exitDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Loading starts at creation, and onBackPressed shows the ad only if loading has finished
        // by then.
        loadExitInterstitial()

        displayAd()
    }

    private fun setupRecyclerView(data: List<Note>) {
        // An empty list shows the placeholder layout in place of the grid.
        if (data.isEmpty()) {
            noNotesLayout.visibility = VISIBLE
        } else {
            noNotesLayout.visibility = GONE
        }

        // A new layout manager and adapter are set on every call, so each onStart rebuilds the
        // grid from the freshly read list.
        noteRecyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        noteRecyclerView.adapter = NoteAdapter(this, data as ArrayList<Note>)

        btnNewNote.setOnClickListener { view -> addNote(view) }
    }

    override fun onStart() {
        super.onStart()

        // Now we need to populate this list with some Notes objects
        val notes: List<Note> = NoteService(applicationContext).getAllNotes()

        // Now we have notes we can display
        setupRecyclerView(notes)

        noteRecyclerView.adapter!!.notifyDataSetChanged()
    }

    private fun displayAd() {
        adView = AdView(this, getString(R.string.banner_ad_id), AdSize.BANNER_HEIGHT_50)

        val adContainer = findViewById<RelativeLayout>(R.id.ad_container_view)
        adContainer.visibility = VISIBLE
        adContainer.addView(adView)

        // The listener only logs the load result under ADS_BANNER; nothing retries a failed load.
        val adLoadCallback: AdListener = object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Log.d("ADS_BANNER", "error " + adError.errorMessage)
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("ADS_BANNER", "loaded")
            }

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        }

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adLoadCallback).build())

    }

    /**
     * Public and taking a View, the shape used by layout click handlers; the passed view anchors
     * where the popup appears.
     */
    fun menu(view: View) {
        val popup = PopupMenu(this, view)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.main_menu, popup.menu)

        // Every branch returns true, marking the click as consumed, including item ids not listed
        // here.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.rate -> {
                    rateThisApp()
                    true
                }
                R.id.share_this_app -> {
                    shareThisApp()
                    true
                }
                R.id.more -> {
                    moreApps()
                    true
                }
                else -> true
            }
        }
        popup.show() //showing popup menu

    }

    private fun rateThisApp() {
        // The market scheme opens a store app; if no app handles it, the catch shows a toast and
        // the activity keeps running.
        val uri = Uri.parse("market://details?id=" + this.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Impossible to find an application for the market", Toast.LENGTH_LONG).show()
        }
    }

    private fun moreApps() {
        // The publisher id from resources forms a store search listing that publisher's apps.
        val pub_id = getString(R.string.pub_id)
        try {
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:$pub_id"))
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Impossible to find an application for the market", Toast.LENGTH_LONG).show()
        }
    }

    private fun shareThisApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        var share_message: String = getString(R.string.share_text)
        // The package name is written out here, while rateThisApp builds its link from
        // this.packageName.
        share_message += " \nhttps://play.google.com/store/apps/details?id=" + "com.DrariTor.ryanotes"
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_message)

        // The chooser lets the user pick which app receives the plain-text message.
        startActivity(Intent.createChooser(shareIntent, "Share Using"))

    }

    /**
     * The new note shows on return to this screen because onStart reloads the list.
     */
    fun addNote(view: View) {
        val intent = Intent(this, AddNewNote::class.java)
        startActivity(intent)
    }

    /**
     * This, rateApp and moreApp wrap the private actions so that View-taking click handlers can
     * reach them.
     */
    fun shareApp(view: View) {
        shareThisApp()
    }

    fun rateApp(view: View) {
        rateThisApp()
    }

    fun moreApp(view: View) {
        moreApps()
    }

    private fun loadExitInterstitial() {
        exitInterstitialAd = InterstitialAd(this, resources.getString(R.string.interstitial_Ad_id_exit))

// Set listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
            }

            // Closing the interstitial opens the exit dialog, so a back press reaches the same
            // dialog whether or not the ad was shown.
            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                showExitDialog()
            }

            // Nothing happens on error; isAdLoaded then stays false, so onBackPressed goes
            // straight to showExitDialog.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }

        exitInterstitialAd.loadAd(exitInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build()
        )
    }

    override fun onBackPressed() {
        // The ad is shown only if it has already loaded, so a back press never waits on the
        // network.
        if (exitInterstitialAd.isAdLoaded) {
            exitInterstitialAd.show()
        } else {
            showExitDialog()
        }
    }

    /**
     * Each call builds a new dialog and a new rectangle banner, which is destroyed with its dialog.
     */
    private fun showExitDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // Inflated with no parent because the dialog supplies its own window as the container.
        val dialogView = layoutInflater.inflate(R.layout.dialog_exit, null)


        // Dialog Banner
        val adView = AdView(this, getString(R.string.exit_banner_ad_id), AdSize.RECTANGLE_HEIGHT_250)

        // Add the ad view to the dialog layout
        val adContainer = dialogView.findViewById<RelativeLayout>(R.id.banner_container)
        adContainer.addView(adView)

        // Request an ad
        adView.loadAd()


        builder.setView(dialogView)
        val btnExit: Button = dialogView.findViewById(R.id.btn_exit)
        btnExit.setOnClickListener {
            finish()
        }
        val btnRateUs: View = dialogView.findViewById(R.id.btn_rateus)
        btnRateUs.setOnClickListener {
            rateThisApp()
        }

        exitDialog = builder.create()
        exitDialog.setOnDismissListener { adView.destroy() }
        // The transparent drawable removes the default dialog window background, so only the
        // inflated layout is drawn.
        exitDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        exitDialog.show()
    }

    override fun onDestroy() {
        // Both ads are set during onCreate, so they can be destroyed without checks; the dialog
        // exists only after a back press, hence the isInitialized check.
        adView.destroy()
        exitInterstitialAd.destroy()
        // Exit finishes with the dialog still shown; dismissing it here keeps its window from leaking.
        if (this::exitDialog.isInitialized) exitDialog.dismiss()
        super.onDestroy()
    }


}
