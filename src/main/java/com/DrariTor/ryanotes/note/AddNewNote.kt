/*
 * Edits a single note: it either starts a blank one or loads a stored one whose id arrives in the
 * "id" extra. When the user leaves, it inserts, updates, offers to delete or discards the note.
 * Room work runs in GlobalScope coroutines, and each result is posted back with runOnUiThread
 * before the activity closes. The shared state is id (0 means a new note), edited (whether
 * anything should be written), selectedColor and thisNote (the stored copy used by copy and
 * delete). An interstitial loaded in onCreate may be shown after a save, a copy or a delete, while
 * a banner lives until onDestroy.
 */
package com.DrariTor.ryanotes.note

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.DrariTor.ryanotes.R
import com.DrariTor.ryanotes.adapter.ColorAdapter
import com.DrariTor.ryanotes.db.AppDatabase
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.utils.AppColors
import com.DrariTor.ryanotes.utils.StringGenerator
import com.facebook.ads.Ad
import com.facebook.ads.AdError

import kotlinx.android.synthetic.main.activity_add_new_note.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddNewNote : AppCompatActivity() {
    /**
     * Starts as the first colour in the picker list, is replaced by a loaded note's colour or a
     * picked one, and is written with every insert or update.
     */
    var selectedColor = AppColors.EIGHT
    /**
     * Zero means a new note; any other value comes from the "id" extra and picks the update path
     * in onBackPressed and the full menu.
     */
    var id = 0

    /**
     * Only touching either text field or picking a different colour sets this; filling the fields
     * from a loaded note does not, so an untouched note is never rewritten.
     */
    private var edited = false
    /** Set once a new note's insert is launched, so a second save or back press adds no copy. */
    private var saving = false
    private var adView: com.facebook.ads.AdView? = null
    /**
     * Assigned in loadInterstitial during onCreate, before any path that checks or shows it.
     */
    lateinit var mInterstitialAd : com.facebook.ads.InterstitialAd

    lateinit var db : AppDatabase
    /**
     * Copy and delete read this object, not the text fields, so they act on the stored version
     * rather than unsaved edits; for a new note it stays this empty placeholder.
     */
    var thisNote = Note("", "", "", "")

    // onCreate method which fires when the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_note)

        // Instantiation of Room DB
        this.db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "note-database").build()

        // Loading Ad's
        loadInterstitial()
        displayAd()

        setupColorRecyclerView()

        // The lookup runs off the main thread, and the views are filled only inside runOnUiThread.
        if (intent.extras != null) {
            id = intent.extras!!.getInt("id", 0)
            if (id != 0) {
                GlobalScope.launch {
                    val noteFind = db.note().findById(id)
                    thisNote = noteFind
                    runOnUiThread {
                        // setting title
                        newNoteTitleET.setText(noteFind.title)
                        // setting the description
                        newNoteDescET.setText(noteFind.description)
                        // setting the color
                        selectedColor = noteFind.color!!
                        noteBackground.setBackgroundColor(Color.parseColor(noteFind.color))

                    }
                }
            }
        }

        // If user touches it, edited will change to true
        newNoteDescET.setOnTouchListener { v, event ->
            edited = true
            v.performClick()
        }

        // If user touches it, edited will change to true
        newNoteTitleET.setOnTouchListener { v, event ->
            edited = true
            v.performClick()
        }

    }

    // Triggered when the back button is pressed
    override fun onBackPressed() {

        // For inserting a new note
        if (id==0 && edited){
            if (newNoteTitleET.text.isNullOrEmpty() && newNoteDescET.text.isNullOrEmpty()){
                val toast = Toast.makeText(applicationContext, "Not Saved", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
                super.onBackPressed()
                return
            }

            if (saving) return
            saving = true
            // OnBackButton Used | Saving the note
            AsyncTask.execute {
                GlobalScope.launch {
                    db.note().insertAll(Note(newNoteTitleET.text.toString(), newNoteDescET.text.toString(),
                        selectedColor,StringGenerator().getTime()))
                    runOnUiThread {
                        val toast = Toast.makeText(applicationContext, "Added", Toast.LENGTH_SHORT)
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        toast.show()
                        if (mInterstitialAd.isAdLoaded){
                            mInterstitialAd.show()
                        }
                        // This calls the base implementation, not this override, so the save logic
                        // does not run again.
                        super.onBackPressed()
                    }
                }
            }
            return
        }

        // For updating an existing note
        if ( edited ){
            if (newNoteTitleET.text.isNullOrEmpty() && newNoteDescET.text.isNullOrEmpty()){
                // Emptying both fields of a stored note is treated as a delete request, and the
                // dialog's other button leaves without saving.
                deleteNote("Empty note Cannot be saved. Delete it?", true)
            } else {
                AsyncTask.execute {
                    // The timestamp is regenerated, so every update refreshes the note's time.
                    val noteUpdated = Note(newNoteTitleET.text.toString(), newNoteDescET.text.toString(), selectedColor, StringGenerator().getTime())
                    // Copying the id makes updateNote target the existing row instead of a new
                    // one.
                    noteUpdated.id = id

                    GlobalScope.launch {
                        db.note().updateNote(noteUpdated)

                        runOnUiThread {
                            val toast = Toast.makeText(applicationContext, "Updated", Toast.LENGTH_SHORT)
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                            toast.show()
                            super.onBackPressed()
                        }
                    }
                }
            }
        } else {
            // Nothing was edited, so nothing is written; the message only depends on whether the
            // note is new.
            if (id == 0){
                val toast = Toast.makeText(this, "Not Saved", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
            }
            if (id > 0){
                val toast = Toast.makeText(this, "No changes Made", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
            }
            super.onBackPressed()
        }
    }

    // Colour adapter for the colour RecyclerView
    private fun setupColorRecyclerView() {

        colorRecyclerview.apply{
            layoutManager = LinearLayoutManager(
                this@AddNewNote, RecyclerView.HORIZONTAL, false)
            // AppColors.EIGHT comes first to match the default selectedColor.
            val colorList = arrayListOf<String>(AppColors.EIGHT,AppColors.ONE,AppColors.TWO,AppColors.THREE,AppColors.FOUR,AppColors.FIVE,AppColors.SIX,AppColors.SEVEN)
            colorRecyclerview.adapter = ColorAdapter(this@AddNewNote, colorList)
        }
    }

    // Applies the selected colour to the note background
    fun onColorCodeSelectedListener(color: String, itemView: View) {
        // The background is set on every tap, but only a real change of colour marks the note
        // edited and plays the reveal.
        noteBackground.setBackgroundColor(Color.parseColor(color))
        if (selectedColor != color){
            selectedColor = color
            edited = true
            revealView(noteBackground, noteBackground, itemView)
        }
    }

    // Reveal effect when user adds any color
    private fun revealView(toBeRevealed: View, frame: View, from: View) {
        // createCircularReveal cannot run on a view that is not attached, so the effect is skipped
        // then; the colour is still applied.
        if (!ViewCompat.isAttachedToWindow(toBeRevealed)){ return }
        val animator = ViewAnimationUtils.createCircularReveal(
            toBeRevealed,
            (from.left + from.right) / 2, // cX
            frame.bottom,
            0F,
            Math.max(frame.width, frame.height).toFloat()
        )
        animator.duration = 500L
        animator.start()
    }

    // Triggers the onBackPressed() method
    fun close(view: View) {
        // Leaving always goes through onBackPressed, so every exit uses the same save rules.
        onBackPressed()
    }

    // Displaying the facebook ad's
    private fun displayAd() {
        val adView = com.facebook.ads.AdView(this, getString(R.string.banner_ad_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        // The field is kept so onDestroy can destroy this banner.
        this.adView = adView
        val adContainer = findViewById<RelativeLayout>(R.id.note_banner_container)
        adContainer.visibility = View.VISIBLE
        adContainer.addView(adView)
        // The listener only logs load results; clicks and impressions are ignored.
        val adListener = object :  com.facebook.ads.AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Log.d("ADS_BANNER" , "error ${adError.errorMessage}")
            }

            override fun onAdLoaded(ad: Ad) {
                Log.d("ADS_BANNER" , "loaded")
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }
        adView.loadAd(
            adView.buildLoadAdConfig()
                .withAdListener(adListener)
                .build())
    }

    // Loading the interstitial ad
    private fun loadInterstitial() {
        mInterstitialAd =
            com.facebook.ads.InterstitialAd(
                this,
                getString(R.string.interstitial_Ad_id_save)
            )

        // Load a new interstitial.
        mInterstitialAd.loadAd(
            mInterstitialAd.buildLoadAdConfig().build()
        )
    }

    // The 3 dot menu which handles share,delete,copy
    fun menu(view: View) {
        val menu = PopupMenu(this, view)
        // Which menu file is inflated depends on whether the note is stored; the handler only acts
        // on delete, copy and share_app.
        if (id != 0){
            menu.menuInflater.inflate(R.menu.note_menu, menu.menu)
        } else {
            menu.menuInflater.inflate(R.menu.new_note_menu, menu.menu)
        }
        menu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.delete->{deleteNote("Do you really want to delete the note?", false)}
                R.id.copy->{copyToClipboard()}
                R.id.share_app->{shareThisApp()}
            }
            // Returning true marks every item click as handled, including ids that match no case.
            true
        }
        menu.show()
    }

    // handles the sharing of intent
    private fun shareThisApp(){
        // Shares a text about the app and a store link, not the note itself.
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, getString(R.string.share_text) +
                    " \nhttps://play.google.com/store/apps/details?id=com.DrariTor.ryanotes"
        )
        startActivity(Intent.createChooser(sendIntent, "Share Using"))
    }

    // Handles copy the note to android clipboard
    private fun copyToClipboard() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A new note, or one loaded before the lookup finished, copies the empty placeholder text.
        val clip = ClipData.newPlainText(thisNote.title, thisNote.title+ "\n"+thisNote.description )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this,"Copied to Clipboard",Toast.LENGTH_SHORT).show()
        if (mInterstitialAd.isAdLoaded){
            mInterstitialAd.show()
        }

    }

    // Handles delete operations
    private fun deleteNote(msg:String, close:Boolean){
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete Note")
        builder.setMessage(msg)
        builder.setPositiveButton("DELETE") { dialog, which ->
            deleteNoteFinal()
        }
        // close is true only when saving an emptied note: "CLOSE" then leaves without writing, so
        // the stored note stays as it was. Otherwise "NO" just dismisses.
        if (close){
            builder.setNegativeButton("CLOSE") { dialog, which ->
                Toast.makeText(applicationContext,"No Changes Made",Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            builder.setNegativeButton("NO") { dialog, which ->

            }
        }

        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    // deleting the note from db
    private fun deleteNoteFinal(){
            // The delete targets thisNote.id, and the DAO result 1 is read as one row removed; any
            // other count shows the id. The activity finishes either way.
            GlobalScope.launch {
                // If the delete is successful
                if (db.note().delete(thisNote.id) == 1){
                    runOnUiThread {
                        Toast.makeText(applicationContext,"Note Deleted",Toast.LENGTH_SHORT).show()
                        finish()
                    }
                } else {
                    runOnUiThread {
                        // If Delete was unsuccessful
                        Toast.makeText(applicationContext,"Error ${thisNote.id}",Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        // This runs right after the coroutine is launched, not after the delete completes, so the
        // ad may appear before the result toast.
        if (mInterstitialAd.isAdLoaded){
            mInterstitialAd.show()
        }
    }

    fun saveNote(view: View) {
        // The save button uses the same back-press logic, including its guards and delete prompt.
        onBackPressed()
    }

    override fun onDestroy() {
        // The save interstitial is left alone: it may still be on screen as the editor closes.
        adView?.destroy()
        super.onDestroy()
    }



}
