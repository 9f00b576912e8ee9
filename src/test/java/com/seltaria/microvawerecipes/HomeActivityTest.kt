/*
 * Robolectric tests of HomeActivity covering its five tabs with their titles and colours, the
 * launcher shortcuts, each navigation drawer item, the theme and ads dialogs, back-press handling,
 * and the start counters behind the notification and review requests. Every test starts with an
 * empty recipe store and with earlier started activities forgotten. Afterwards each test deletes
 * the "data" folder and resets the night mode. Drawer checks go through tapDrawerItem and then
 * inspect the started intent, the snackbar text or the latest dialog.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.google.android.gms.ads.AdView
import standin.TestAds
import standin.TestBilling
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun clean() {
        // ArrayStore.recipes is static state shared across tests, so it is emptied before each
        // one.
        ArrayStore.recipes = ArrayList()
        forgetEarlierActivities()
    }

    @After
    fun restore() {
        // Deletes the relative "data" folder so that files written during one test, such as
        // shoplist.json, do not reach the next test.
        File("data").deleteRecursively()
        // The default night mode is process-wide. The tests that switch to dark mode would
        // otherwise leave it set for the tests after them.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun HomeActivity.drawerLayout(): DrawerLayout = findViewById(R.id.material_drawer_layout)

    /** The frames of the drawer's slide, which Robolectric does not draw by itself. */
    private fun HomeActivity.slideDrawer() {
        // Ten steps of 100 ms give one second of animation time. Calling computeScroll after each
        // step moves the drawer to that frame, so by the end of the loop the drawer has settled
        // open or closed.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            drawerLayout().computeScroll()
        }
    }

    /** Opens the drawer with the menu button and taps the item at [position] (dividers count). */
    private fun HomeActivity.tapDrawerItem(position: Int) {
        findViewById<View>(R.id.image).performClick()
        settle()
        val items = findViewById<RecyclerView>(R.id.material_drawer_recycler_view)
        items.rows()[position].performClick()
        settle()
    }

    /**
     * Returns the text colour of the tab's custom label. The test expects the surface colour on
     * the selected tab and white on the others.
     */
    private fun HomeActivity.tabColour(position: Int): Int =
        tabs().getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.textTabItem).currentTextColor

    /**
     * The share and contact items wrap their real intent in a chooser. This helper checks the
     * wrapper and returns the inner intent from EXTRA_INTENT.
     */
    private fun chooserTarget(intent: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, intent.action)
        @Suppress("DEPRECATION")
        return intent.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun theTabsSetTheTitleTheColoursAndTheShareShoppingIcon() {
        // A shopping list with one ingredient group is written before start. This gives the
        // shopping tab content, so its share icon can show when tab 3 is selected.
        File(dataDir(), "shoplist.json").writeText("""{"IngredientsNew":[{"000001":[{"0":"2 eggs"}]}]}""")
        val home = startHome()
        val selected = ContextCompat.getColor(app, R.color.md_theme_light_surface)
        val white = ContextCompat.getColor(app, R.color.white)
        val share = home.findViewById<View>(R.id.icon)
        assertEquals(listOf("Home", "Favourites", "Search", "Shopping list", "Profile"),
            (0..4).map { home.tabs().getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.textTabItem).text.toString() })
        assertEquals(0, home.tabs().selectedTabPosition)
        assertEquals(listOf(selected, white), listOf(home.tabColour(0), home.tabColour(1)))

        // Tab 4 reads "Sign in" while signed out. mapOf keeps insertion order, so the loop ends on
        // the home tab, and tab 4 must be white again afterwards.
        val titles = mapOf(1 to "Favourite recipes", 2 to "Find a recipe", 3 to "Shopping list", 4 to "Sign in", 0 to "Home")
        for ((tab, title) in titles) {
            home.selectTab(tab)
            assertEquals(title, home.tabTitle())
            assertEquals(selected, home.tabColour(tab))
            assertEquals(if (tab == 3) View.VISIBLE else View.GONE, share.visibility)
        }
        assertEquals(white, home.tabColour(4))

        // Back on the home tab from the favourites, the home list starts from its top again.
        val list = home.findViewById<RecyclerView>(R.id.recycleView)
        val rows = list.layoutManager as LinearLayoutManager
        // The list is scrolled down first so that returning from the favourites tab must visibly
        // put it back at position 0.
        list.scrollToPosition(3)
        settle()
        assertTrue(rows.findFirstVisibleItemPosition() > 0)
        home.selectTab(1)
        home.selectTab(0)
        assertEquals(0, rows.findFirstVisibleItemPosition())

        // A fresh activity started after signIn titles tab 4 "Profile". The tab title therefore
        // depends on the sign-in state when the activity starts.
        signIn()
        val signedIn = startHome()
        signedIn.selectTab(4)
        assertEquals("Profile", signedIn.tabTitle())
    }

    @Test
    fun theAppShortcutsSelectTheirTab() {
        // As the launcher starts a shortcut: HomeActivity itself, no extras, maybe in a new process.
        ArrayStore.recipes = ArrayList()
        // The saved "mode" in the dark_theme prefs must be applied even on a shortcut launch.
        // commit writes synchronously, so the value is stored before the activity reads it.
        app.getSharedPreferences("dark_theme", 0).edit().putInt("mode", AppCompatDelegate.MODE_NIGHT_YES).commit()
        // The shortcut actions "favorites" and "shoppingCart" select tabs 1 and 3.
        val shortcut = Intent(app, HomeActivity::class.java).setAction("favorites")
        val favourites = Robolectric.buildActivity(HomeActivity::class.java, shortcut).setup().get()
        settle()
        assertEquals(1, favourites.tabs().selectedTabPosition)
        assertEquals(Configuration.UI_MODE_NIGHT_YES, favourites.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        val cart = startHome(homeIntent().setAction("shoppingCart"))
        assertEquals(3, cart.tabs().selectedTabPosition)
        assertEquals("Shopping list", cart.tabTitle())
    }

    @Test
    fun sendRecipeOpensTheSendScreenWhenSignedInElseTheProfileTab() {
        val home = startHome()
        // Drawer item 0, when signed out, switches to the profile tab and starts nothing. The same
        // tap after signIn starts SendRecipeActivity.
        home.tapDrawerItem(0)
        assertEquals(4, home.tabs().selectedTabPosition)
        assertNull(home.started())

        signIn()
        home.tapDrawerItem(0)
        assertEquals(SendRecipeActivity::class.java.name, home.started()!!.component!!.className)
    }

    @Test
    fun shareRateOurAppsAndContactEachBuildTheirIntent() {
        val home = startHome()
        val store = "play.google.com/store/apps/details?id=" + app.packageName
        home.tapDrawerItem(4)
        val share = chooserTarget(home.started()!!)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.shareMessage)))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(store))

        home.tapDrawerItem(5)
        assertEquals("market://details?id=" + app.packageName, home.started()!!.dataString)
        home.tapDrawerItem(7)
        assertTrue(home.started()!!.dataString!!.startsWith("market://search?q=pub:"))
        home.tapDrawerItem(8)
        val mail = chooserTarget(home.started()!!)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertEquals(app.getString(R.string.subjectText), mail.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString())
        // Registering an activity that filters SENDTO with the mailto scheme shows that the inner
        // mail intent resolves to exactly one such app.
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mailApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(mailApp,
            IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        assertEquals("mail.app", app.packageManager.queryIntentActivities(mail, 0).single().activityInfo.packageName)

        // Without a market app, rating goes to the store's web page.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("web.browser", "web.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        home.tapDrawerItem(5)
        assertEquals("http://$store", home.started()!!.dataString)
    }

    @Test
    fun offlineTheDrawerSaysNoInternet() {
        val home = startHome()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A null active network makes the device count as offline. Every network item (ads, share,
        // rate, more apps, contact) must then show noInternet, start nothing and open no dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        for (item in listOf(1, 4, 5, 7, 8)) {
            home.tapDrawerItem(item)
            assertEquals(app.getString(R.string.noInternet), home.snackbar())
            assertNull(home.started())
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun theThemeDialogKeepsTheChoiceAndAppliesIt() {
        val home = startHome()
        // Item 2 opens the theme dialog with eng checked. Choosing mda and confirming must store
        // MODE_NIGHT_YES under "mode" and apply it at once.
        home.tapDrawerItem(2)
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<RadioButton>(R.id.eng).isChecked)
        dialog.findViewById<RadioButton>(R.id.mda).performClick()
        dialog.findViewById<Button>(R.id.btnPositive).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.getSharedPreferences("dark_theme", 0).getInt("mode", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        home.tapDrawerItem(2)
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<RadioButton>(R.id.mda).isChecked)
        // The negative button dismisses the dialog without saving: rus was clicked, but the stored
        // and applied mode stay at MODE_NIGHT_YES.
        dialog.findViewById<RadioButton>(R.id.rus).performClick()
        dialog.findViewById<Button>(R.id.btnNegative).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /**
     * Opens the ads dialog through drawer item 1, clicks the radio button with the given id,
     * confirms, and settles.
     */
    private fun HomeActivity.chooseInAdsDialog(option: Int) {
        tapDrawerItem(1)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(option).performClick()
        dialog.findViewById<Button>(R.id.btnPositive).performClick()
        settle()
    }

    /**
     * Finds the AdView among rootLayout's direct children, or returns null while none has been
     * added.
     */
    private fun HomeActivity.banner(): AdView? =
        findViewById<ViewGroup>(R.id.rootLayout).children.filterIsInstance<AdView>().firstOrNull()

    /**
     * Returns the tab bar's bottom margin. The tests expect it to be non-zero while a banner shows
     * and 0 once ads are removed.
     */
    private fun HomeActivity.tabsMargin(): Int = (tabs().layoutParams as ViewGroup.MarginLayoutParams).bottomMargin

    @Test
    fun withNoPurchaseAndNoAdToWatchTheAdsStay() {
        val home = startHome()
        // Without a purchase, the choice option leaves the ads on and stores "" under premium
        // "numbers". choiceReward with no ad available writes no "numbers" key to the reward prefs
        // at all.
        home.chooseInAdsDialog(R.id.choice)
        assertFalse(home.isAdsRemoved())
        assertEquals("", app.getSharedPreferences("premium", 0).getString("numbers", null))
        home.chooseInAdsDialog(R.id.choiceReward)
        assertFalse(home.isAdsRemoved())
        assertFalse(app.getSharedPreferences("reward", 0).contains("numbers"))
    }

    @Test
    fun aWatchedRewardedAdHidesTheBannerForADay() {
        TestAds.giveAds()
        val home = startHome()
        // The banner appears only after asynchronous loading, so the test idles until it is
        // visible before checking the margin.
        assertTrue(idleUntil { home.banner()?.visibility == View.VISIBLE })
        assertTrue(home.tabsMargin() > 0)

        home.chooseInAdsDialog(R.id.choiceReward)
        idleUntil { home.isAdsRemoved() }
        // The reward time is stored as milliseconds in a string under "numbers" and must not be
        // later than now. After the reward the banner is hidden and the tab margin drops to 0.
        assertTrue(app.getSharedPreferences("reward", 0).getString("numbers", "")!!.toLong() <= System.currentTimeMillis())
        assertEquals(View.GONE, home.banner()!!.visibility)
        assertEquals(0, home.tabsMargin())
        assertEquals(app.getString(R.string.adsOff), home.snackbar())
        // A second reward request while the first still holds shows alreadyRewarded instead of
        // another ad.
        home.chooseInAdsDialog(R.id.choiceReward)
        assertEquals(app.getString(R.string.alreadyRewarded), home.snackbar())

        // The next start makes no banner request while the reward holds.
        val next = startHome()
        idleUntil { next.banner() != null }
        assertEquals(View.GONE, next.banner()!!.visibility)
    }

    @Test
    fun aPurchaseOfNoAdsRemovesTheAds() {
        TestAds.giveAds()
        // An owned "no_ads_app" purchase found at start stores "1" under premium "numbers", hides
        // the banner and removes the margin.
        TestBilling.addPurchase("no_ads_app")
        val home = startHome()
        idleUntil { home.isAdsRemoved() && home.banner() != null }
        assertEquals("1", app.getSharedPreferences("premium", 0).getString("numbers", ""))
        assertEquals(View.GONE, home.banner()!!.visibility)
        assertEquals(0, home.tabsMargin())
    }

    @Test
    fun backClosesTheDrawerThenGoesToTheFirstTabThenAsksForASecondPress() {
        val home = startHome()
        home.findViewById<View>(R.id.image).performClick()
        home.slideDrawer()
        assertTrue(home.drawerLayout().isDrawerOpen(Gravity.START))
        // While the drawer is open, the first back press only closes it and keeps tab 0.
        home.onBackPressed()
        home.slideDrawer()
        assertFalse(home.drawerLayout().isDrawerOpen(Gravity.START))
        assertEquals(0, home.tabs().selectedTabPosition)

        home.selectTab(2)
        // On any other tab, back returns to tab 0 without finishing. On tab 0, the first press
        // shows pressBackAgain and only the second press finishes.
        home.onBackPressed()
        settle()
        assertEquals(0, home.tabs().selectedTabPosition)
        assertFalse(home.isFinishing)

        home.onBackPressed()
        settle()
        assertEquals(app.getString(R.string.pressBackAgain), home.snackbar())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theReviewAndTheNotificationRequestFollowTheirCounters() {
        // With "starts" at 3, the next start raises it to 4 and requests nothing. The start after
        // that requests POST_NOTIFICATIONS and resets the counter to 0.
        app.getSharedPreferences("isAskNotification", 0).edit().putInt("starts", 3).apply()
        val quiet = startHome()
        assertNull(shadowOf(quiet).lastRequestedPermission)
        assertEquals(4, app.getSharedPreferences("isAskNotification", 0).getInt("starts", 0))
        val asking = startHome()
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(asking).lastRequestedPermission.requestedPermissions.single())
        assertEquals(0, app.getSharedPreferences("isAskNotification", 0).getInt("starts", -1))

        // A fifth start asks for a review on the second back press, instead of leaving.
        app.getSharedPreferences("isAskRate", 0).edit().putInt("starts", 5).apply()
        // With "isAskRate" at 5, the second back press resets that counter to 0 and keeps the
        // activity open instead of finishing.
        asking.onBackPressed()
        asking.onBackPressed()
        settle()
        assertFalse(asking.isFinishing)
        assertEquals(0, app.getSharedPreferences("isAskRate", 0).getInt("starts", -1))
    }
}
