/*
 * Runs the launch screen that decides which recipe number to hand to HomeActivity and refreshes a
 * downloadable file before leaving. A recipe number (numOpen) can come from the "r" extra, a VIEW
 * intent or a Firebase dynamic link. A background thread counts launches in preferences. For some
 * locales, it also picks random rated entries from Realtime Database until one qualifies
 * (dayRecipe). That lookup ends in downloadUpdateFile, whose Cloud Storage callbacks call
 * openHome. The navigated and canStart flags and a 7-second fallback on the main-thread handler
 * make sure HomeActivity is started at most once.
 */
package com.seltaria.microvawerecipes

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.storage.ktx.storage
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Random

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : AppCompatActivity() {
    /**
     * Posts the 7-second fallback; openHome clears it so only one navigation path runs.
     */
    private var handler: Handler? = null
    /**
     * Counts onDataChange calls across every node tried; reaching 20 stops the random search.
     */
    private var attempts = 0
    /**
     * Set false while a download runs so openHome does nothing until the download's success or
     * failure listener sets it back to true.
     */
    private var canStart = true
    private var markRef: DatabaseReference? = null
    private var markListener: ValueEventListener? = null
    /**
     * Random node number from 0 to 99 last tried by fetchRandomMark, or -1 if no lookup ran;
     * passed to HomeActivity as "dayRecipe".
     */
    private var dayRecipe = -1
    /**
     * Set by whichever of openHome or the fallback runs first; the other then does nothing.
     */
    private var navigated = false
    /**
     * Six-character recipe code passed as "numOpenRecipe"; later sources in onCreate overwrite
     * earlier ones.
     */
    private var numOpen: String = ""
    /**
     * Resolves a dynamic link asynchronously, so numOpen may be set after onCreate returns; it
     * only counts if it arrives before navigation.
     */
    private fun handleDynamicLink() {
        if (intent.data != null) {
            try {
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(this,
                        { pendingDynamicLinkData ->
                            var deepLink: Uri? = null
                            if (pendingDynamicLinkData != null) {
                                pendingDynamicLinkData.getUpdateAppIntent(
                                        this@SplashScreenActivity)
                                deepLink = pendingDynamicLinkData.link}
                            if (deepLink!=null && deepLink.lastPathSegment != null) {
                                val link = deepLink.lastPathSegment
                                // Characters 6 to 11 of the last path segment are taken, e.g.
                                // segment "abcdef123456" gives "123456"; shorter segments leave
                                // numOpen unchanged.
                                if (link != null && link.length >= 12) {
                                    numOpen = try {
                                        link.substring(6, 12)
                                    } catch (_: NumberFormatException) {
                                        ""}}}})
                    .addOnFailureListener(this, {})
            } catch (e: NumberFormatException) {
                Log.i("getDynamicLink", e.message!!)
            }
        }
    }

    /**
     * Fetches the update file from Cloud Storage into app-private storage, and every outcome ends
     * in openHome.
     */
    private fun downloadUpdateFile() {
        val updateFileRef =
            Firebase.storage(
                getString(R.string.database_name)).reference.child(
                """${getText(R.string.update_path)}${getText(R.string.update_name)}"""
            )
        // Built from packageName, so the path lies inside the app's own data directory.
        val file = File(
            "data/data/" + packageName + "/" + getString(R.string.update_name)
        )
        // A read-only file is a finished earlier download: only fetch again when the stored one is newer
        if (file.exists() && (!file.exists() or !file.canWrite())) {
            updateFileRef.metadata
                .addOnSuccessListener({ storageMetadata ->
                    if (storageMetadata.updatedTimeMillis > file.lastModified()) {
                        file.delete()
                        try {
                            file.createNewFile()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            openHome(1)
                        }
                        // Blocks openHome until the download listeners below have run.
                        canStart = false
                        updateFileRef
                            .getFile(file)
                            .addOnSuccessListener({ file.setReadOnly()
                                canStart=true
                                openHome(1)
                            }
                            )
                            .addOnFailureListener({ file.delete()
                                canStart = true
                                openHome(1)
                            })
                            .addOnProgressListener {}
                    } else {
                        canStart = true
                        openHome(1)
                    }
                })
                .addOnFailureListener({ canStart = true
                    openHome(1)
                })
        } else {
            // A missing or still-writable file, such as one left by an interrupted download, is
            // always downloaded again.
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                openHome(1)
            }
            canStart = false
            updateFileRef
                .getFile(file)
                .addOnSuccessListener( { file.setReadOnly()
                    canStart=true
                    openHome(1)
                }
                )
                .addOnFailureListener({ file.delete()
                    canStart=true
                    openHome(1)
                })
                .addOnProgressListener {}
                .addOnCanceledListener( {  openHome(1) })
        }
    }

    /**
     * Reads a recipe code from an ACTION_VIEW URI using the same 6-to-12 slice as the dynamic-link
     * path.
     */
    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.data
        if (Intent.ACTION_VIEW == action) {
            if (data != null && data.lastPathSegment != null ) {
                val link = data.lastPathSegment
                if (link != null && link.length >= 12) {
                    numOpen = data.lastPathSegment!!.substring(6, 12)
                }
            }
        }
    }

    /**
     * Starts Remote Config, launch counting and the random lookup, then arms the fallback
     * navigation.
     */
    private fun initAndScheduleLaunch() {
        FirebaseApp.initializeApp(this)
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // Remote Config values are refetched from the server at most once an hour.
            minimumFetchIntervalInSeconds = 3600
        })
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).also {
            // Runs immediately after the defaults task is started, without waiting for it to
            // finish.
            remoteConfig.fetchAndActivate()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // Runs the lookup and preference work off the main thread; database callbacks still come
        // back on the main thread.
        val loadingThread = Thread({
            fetchRandomMark()
            var launchCount = 0
            val prefsIsAsk = getSharedPreferences(
                "isAskRate",
                MODE_PRIVATE
            )
            if (prefsIsAsk.contains("starts")) {
                launchCount = prefsIsAsk.getInt("starts", 0)
            }
            var firstLaunchTime = ""
            // The first launch time is written once and then kept, because later launches read it
            // back and store the same value.
            if (prefsIsAsk.contains("days")) {
                firstLaunchTime = prefsIsAsk.getString("days", "")!!
            } else {
                firstLaunchTime = System.currentTimeMillis().toString()
            }
            launchCount++
            val edit = prefsIsAsk.edit()
            edit.putString("days", firstLaunchTime)
            edit.apply()
            // The second apply also carries the "days" edit, since both go through the same
            // editor.
            edit.putInt("starts", launchCount)
            edit.apply()
        })
        loadingThread.start()
        handler = Handler(Looper.getMainLooper())
        // Fallback: go on to the home screen after 7 seconds even if a download is still running
        handler?.postDelayed(
            {
                // Navigates even if canStart is false, so a slow download cannot keep the splash
                // screen open.
                if (!navigated) {
                    navigated = true
                    ArrayStore.recipes = RecipeLoader(applicationContext).loadRecipes()
                    val homeIntent = Intent(this, HomeActivity::class.java)
                    homeIntent.putExtra("numOpenRecipe", numOpen)
                    homeIntent.putExtra("dayRecipe", dayRecipe)
                    startActivity(homeIntent)
                    finish()
                }
            },
            7000
        )
    }

    /**
     * Navigates only when no download is pending and nothing has navigated yet. It cancels the
     * fallback and loads recipes into ArrayStore before starting HomeActivity.
     */
    private fun openHome(i: Int) {
        if (canStart && !navigated) {
            navigated = true
            handler?.removeCallbacksAndMessages(null)
            ArrayStore.recipes = RecipeLoader(applicationContext).loadRecipes()
            val homeIntent = Intent(this, HomeActivity::class.java)
            homeIntent.putExtra("numOpenRecipe", numOpen)
            homeIntent.putExtra("dayRecipe", dayRecipe)
            startActivity(homeIntent)
            finish()
        }
    }

    /**
     * Orientation and night mode are applied before super.onCreate so the first layout uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!this.resources.getBoolean(R.bool.allow_rotation)) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            this.requestedOrientation =
                if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The theme chosen in HomeActivity's dialog, before the first screen is created.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences("dark_theme", MODE_PRIVATE).getInt("mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM))
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        if (bundle != null) {
            // Only the "r" extra is used, and its value is converted with toString.
            val iterator = bundle.keySet().iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (key == "r") {
                    numOpen = intent.extras?.get(key).toString()
                    break
                }
            }
        }
        setContentView(R.layout.activity_splash)
        // Runs after the extras check, so a VIEW URI wins over the "r" extra, and a later
        // dynamic-link result wins over both.
        handleIntent(intent)
        handleDynamicLink()
        initAndScheduleLaunch()
    }

    override fun onDestroy() {
        // If markRef is null, the argument is never evaluated. markListener is only dereferenced
        // once fetchRandomMark has assigned both fields.
        markRef?.removeEventListener(markListener!!)
        super.onDestroy()
    }

    /**
     * Only numOpen is updated; if navigation has already happened, the new value is not used.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Outside the listed languages, it goes straight to the update download. Otherwise it watches
     * one random "marks" node and retries with a new number until a node qualifies or attempts
     * reaches 20.
     */
    fun fetchRandomMark() {
        val langCode = Locale.getDefault().language
        val allowedLangs = listOf("az", "be", "hy", "ka", "kk", "ky", "ru", "uk")
        // Locale.getDefault().language gives the two-letter code, e.g. "ru", which stays in this
        // path.
        if (langCode !in allowedLangs) {
            checkForUpdate()
            return
        }
        dayRecipe = Random().nextInt(100)
        // The node tried before is let go: its listener and its sync end here.
        markListener?.let { markRef?.removeEventListener(it) }
        markRef?.keepSynced(false)
        markRef = FirebaseDatabase.getInstance()
            .reference
            .child(getText(R.string.database_root).toString())
            .child("marks")
            .child(padToSixDigits(dayRecipe.toString()))
        markRef?.keepSynced(true)
        markListener = object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                //Выброшена ошибка
                checkForUpdate()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Every data event counts, including later changes to a node still being watched.
                attempts++
                if (dataSnapshot.exists()) {
                    val quantity = dataSnapshot.child("quantity").value.toString().toInt()
                    // A node qualifies only with at least 3 ratings and a mark of at least 4.5;
                    // any other case retries while attempts is below 20.
                    if (quantity >= 3) {
                        val mark = dataSnapshot.child("mark").value.toString().toFloat()
                        if (mark >= 4.5) {
                            attempts = 20
                            checkForUpdate()
                        } else if (attempts < 20) {
                            fetchRandomMark()
                        } else {
                            attempts = 20
                            checkForUpdate()
                        }
                    } else if (attempts < 20) {
                        fetchRandomMark()
                    } else {
                        attempts = 20
                        checkForUpdate()
                    }
                } else if (attempts < 20) {
                    fetchRandomMark()
                } else {
                    attempts = 20
                    checkForUpdate()
                }
            }
        }
        // addValueEventListener delivers the current value first and then every change, until
        // onDestroy or the next retry removes it.
        markRef!!.addValueEventListener(markListener!!)
    }

    /**
     * The single step after the mark lookup; every branch of the lookup ends here.
     */
    fun checkForUpdate() {
     downloadUpdateFile()
    }

    /**
     * Prepends at most five zeros until the length reaches 6; e.g. 42 becomes "000042", and input
     * already six characters or longer is returned unchanged.
     */
    fun padToSixDigits(input: String): String {
        var padded = input
        if (padded.length < 6) {
            padded = "0$padded"
        }
        if (padded.length < 6) {
            padded = "0$padded"
        }
        if (padded.length < 6) {
            padded = "0$padded"
        }
        if (padded.length < 6) {
            padded = "0$padded"
        }
        if (padded.length < 6) {
            padded = "0$padded"
        }
        return padded
    }
}
