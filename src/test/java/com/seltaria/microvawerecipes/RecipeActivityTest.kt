/*
 * Robolectric tests for RecipeActivity that drive the screen through its RecyclerView: position 0
 * is the header, then one row per ingredient line, then the "add all" row, and the last position
 * is the footer with steps and related recipes. @Before refills the shared ArrayStore.recipes
 * because several tests replace or edit it. @After removes the files written under
 * data/data/<package>, where the activity is expected to read shoplist.json and tipslist.json.
 * Every action is followed by idle(), so posted work and Firebase callbacks finish before
 * asserting. Results are read back from SharedPreferences "numbers" keys, the JSON files, Firebase
 * nodes via database(), and started intents.
 */
package com.seltaria.microvawerecipes

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.TestAds
import java.io.File
import java.time.Duration

/** The recipe screen, opened as HomeActivity.openRecipe opens it: "numRecipe" = a list holding the recipe. */
@RunWith(RobolectricTestRunner::class)
class RecipeActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val dir = File("data/data/" + app.packageName)
    /**
     * Number 12 becomes the six-digit key "000012" used in every store, meal 100 is expected to
     * show as category "Breakfast", and the first four slash-separated kcal fields become the
     * header's kcal, protein, carbs and fat texts.
     */
    private val omelette = Recipes(title = "Omelette", ingredients = "2 eggs\nMilk\nSalt\n", direction = "1. Beat the eggs\n2. Cook 2 minutes\n",
        number = 12, meal = 100, author = "Ann", kcal = "250/10.5/3.2/18.4/600", uid = "author1")
    /**
     * Kept in a field so the rotation test can call recreate() on the same controller.
     */
    private lateinit var controller: ActivityController<RecipeActivity>

    @Before
    fun fill() {
        dir.mkdirs()
        freshSnackbars()
        // Index 0 is the omelette and the others are "Dish 1" to "Dish 5" numbered 21 to 25, each
        // with numArray equal to its list position.
        ArrayStore.recipes = ArrayList((0 until 6).map { i ->
            if (i == 0) omelette else Recipes(title = "Dish $i", ingredients = "A\nB\n", direction = "1. Mix\n", number = 20 + i)
        }.mapIndexed { i, r -> r.copy(numArray = i) })
    }

    @After
    fun clean() {
        File("data").deleteRecursively()
    }

    /**
     * Runs everything queued on the main looper, so click handlers' posted work and listener
     * callbacks complete before a test asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The recipe is passed as a one-element ArrayList under "numRecipe"; setup() runs the
     * lifecycle to resume, and the idle lets the first bind finish.
     */
    private fun open(recipe: Recipes = ArrayStore.recipes[0]): RecipeActivity {
        val intent = Intent(app, RecipeActivity::class.java).putExtra("numRecipe", arrayListOf<Any?>(recipe))
        controller = Robolectric.buildActivity(RecipeActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * Exact 1080 × 30000 specs make the list tall enough to lay out every row, so
     * findViewHolderForAdapterPosition finds even the footer; an unlaid position would be null and
     * the !! would throw.
     */
    private fun row(a: Activity, pos: Int): View {
        val rv = a.findViewById<RecyclerView>(R.id.recycler)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 30000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun header(a: Activity) = row(a, 0)
    private fun footer(a: Activity) = row(a, a.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount - 1)
    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); idle() }
    /**
     * Each preference file keeps its value under the key "numbers"; null means nothing was ever
     * stored.
     */
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE).getString("numbers", null)
    /**
     * nextStartedActivity removes the intent it returns and gives null when none is queued, which
     * the offline test relies on.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /**
     * Creating the account signs it in; the idle lets the auth task complete so currentUser is
     * set.
     */
    private fun signIn(): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cook@example.com", "secret123")
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    private fun put(path: String, value: Any) {
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
        idle()
    }


    /**
     * Builds one review node in the shape the activity is expected to read under
     * en/user-posts/<number>.
     */
    private fun review(stars: Int, name: String, body: String) =
        mapOf("starCount" to stars, "author" to name, "body" to body, "uid" to "u-$name", "photoUser" to "")

    @Test
    fun theRecipeShowsTitleImageNutritionPortionsAndItsRatingAndWritesItsMarks() {
        put("en/user-posts/000012/r1", review(5, "Bob", "Very good"))
        put("en/user-posts/000012/r2", review(4, "Eve", "Fine dish"))
        val h = header(open())
        assertEquals("Omelette", text(h, R.id.textTitle))
        assertNotNull(h.findViewById<ImageView>(R.id.imageRecipe).drawable)
        assertEquals(listOf("250.0 kcal", "Protein 10.5 g", "Carbs 3.2 g", "Fat 18.4 g", "2"),
            listOf(R.id.textKcal, R.id.textProt, R.id.textCarb, R.id.textFat, R.id.kolPortion).map { text(h, it) })
        // Stars 5 and 4 average to 4.5; both the review count and the mark count are 2.
        assertEquals(listOf("4.5", "2 reviews", "2 marks"), listOf(R.id.textMark, R.id.textKol, R.id.textMarks).map { text(h, it) })
        assertEquals(2, h.findViewById<ViewGroup>(R.id.reviewsLayout).childCount)
        // The averaged mark is expected to be written back to en/marks/000012; toString evens out
        // whether quantity returns as a number or a string.
        assertEquals(mapOf("mark" to "4.5", "quantity" to "2"), (database("en/marks/000012") as Map<*, *>).mapValues { it.value.toString() })
    }

    @Test
    fun aRecipeWithoutNutritionOrReviewsHidesThoseBlocks() {
        // A kcal string with one field is expected to hide the nutrition and portion blocks.
        ArrayStore.recipes[0] = omelette.copy(kcal = "250")
        val h = header(open())
        assertEquals(View.GONE, h.findViewById<View>(R.id.kcalLayout).visibility)
        assertEquals(View.GONE, h.findViewById<View>(R.id.portionLayout).visibility)
        assertEquals(View.GONE, h.findViewById<View>(R.id.buttonReadAll).visibility)
        assertEquals("0", text(h, R.id.textMark))
        assertEquals(app.getString(R.string.noReviews), (h.findViewById<ViewGroup>(R.id.reviewsLayout).getChildAt(0) as TextView).text)
    }

    @Test
    fun checkedIngredientsAndSaveAllGoIntoTheShoppingListFileAndTheUsersNode() {
        val uid = signIn()
        val file = File(dir, "shoplist.json")
        // Entries are keyed by six-digit recipe number and hold single-key objects mapping a
        // running index to an ingredient. Pre-saving "Salt" makes row 3 ("Salt") start checked
        // while row 2 ("Milk") does not.
        file.writeText("""{"IngredientsNew":[{"000021":[{"0":"A"}]},{"000012":[{"0":"Salt"}]}]}""")
        val a = open()
        assertEquals(R.drawable.checkbox_on, shadowOf(row(a, 3).findViewById<ImageView>(R.id.extra_image).drawable).createdFromResId)
        assertEquals(R.drawable.checkbox_off, shadowOf(row(a, 2).findViewById<ImageView>(R.id.extra_image).drawable).createdFromResId)

        // Adding "Milk" rewrites the recipe's list in recipe order with renumbered keys: Milk
        // becomes 0 and Salt 1. The same JSON is mirrored to IngredientsNew/<uid>.
        row(a, 2).performClick()
        idle()
        assertEquals("Added to the shopping list", a.snackbar())
        assertEquals("""{"IngredientsNew":[{"000021":[{"0":"A"}]},{"000012":[{"0":"Milk"},{"1":"Salt"}]}]}""", file.readText())
        assertEquals(file.readText(), database("IngredientsNew/$uid"))

        assertEquals("Add all to the shopping list", text(row(a, 4), R.id.buttonAll))
        // With only some ingredients saved, the button saves all three in recipe order and its
        // label switches to the "all" wording.
        click(row(a, 4), R.id.buttonAll)
        assertEquals("""{"IngredientsNew":[{"000021":[{"0":"A"}]},{"000012":[{"0":"2 eggs"},{"1":"Milk"},{"2":"Salt"}]}]}""", file.readText())
        assertEquals("All in the shopping list", text(row(a, 4), R.id.buttonAll))

        // Once everything is saved, the same button removes the recipe's whole entry and keeps the
        // other recipe's entry.
        click(row(a, 4), R.id.buttonAll)
        assertEquals("""{"IngredientsNew":[{"000021":[{"0":"A"}]}]}""", file.readText())
        assertEquals("Removed from the shopping list", a.snackbar())
    }

    @Test
    fun theFirstSaveOfARecipeAppendsItsEntryInsteadOfOverwritingTheFirst() {
        val file = File(dir, "shoplist.json")
        file.writeText("""{"IngredientsNew":[{"000021":[{"0":"A"}]}]}""")
        val a = open()
        // Row 1 is "2 eggs". There is no idle before the read, so the file is expected to be
        // written during the click itself, appended after "000021" rather than replacing it.
        row(a, 1).performClick()
        assertEquals("""{"IngredientsNew":[{"000021":[{"0":"A"}]},{"000012":[{"0":"2 eggs"}]}]}""", file.readText())
    }

    @Test
    fun favouriteToggleKeepsTheStoredListAndWritesTheUsersFavourites() {
        val uid = signIn()
        // Favourites are a concatenation of six-digit numbers, so toggling 12 appends "000012" and
        // toggling again removes only those six characters.
        app.getSharedPreferences("myfavoritesnew", Context.MODE_PRIVATE).edit().putString("numbers", "000007").commit()
        val a = open()
        click(header(a), R.id.buttonFavor)
        assertEquals("000007000012", prefs("myfavoritesnew"))
        assertEquals("000007000012", database("Favorites/$uid"))
        assertEquals("Recipe added to favourites", a.snackbar())
        click(header(a), R.id.buttonFavor)
        assertEquals("000007", prefs("myfavoritesnew"))
        assertEquals("000007", database("Favorites/$uid"))
    }

    @Test
    fun madeToggleWritesTheMadeListAndAStoredRecipeOpensAsMade() {
        val a = open()
        click(header(a), R.id.textMade)
        assertEquals("000012", prefs("mymade"))
        click(header(a), R.id.textMade)
        // Removing the only entry leaves an empty string rather than deleting the key.
        assertEquals("", prefs("mymade"))

        app.getSharedPreferences("mymade", Context.MODE_PRIVATE).edit().putString("numbers", "000012").commit()
        val made = header(open()).findViewById<TextView>(R.id.textMade)
        // A stored "000012" is expected to make the recipe open already marked, shown by the
        // activeText colour.
        assertEquals(app.getColor(R.color.activeText), made.currentTextColor)
    }

    @Test
    fun stepsShowAndTheNoteIsKeptInTheTipsFile() {
        val file = File(dir, "tipslist.json")
        file.writeText("""{"tips":[{"000021":"Old note"}]}""")
        // Uses the first bundled recipe's direction text so step splitting runs on real data; four
        // children are expected, and the third is a card that starts KcalActivity.
        ArrayStore.recipes[0] = omelette.copy(direction = RecipeLoader(app).loadRecipes()[0].direction)
        val a = open()
        val steps = footer(a).findViewById<ViewGroup>(R.id.directionsLayout)
        assertEquals(4, steps.childCount)
        assertEquals(listOf("Step 1", "Whisk the eggs with the milk, salt and pepper in a mug."), listOf(R.id.btnPos, R.id.btnNeg).map { text(steps.getChildAt(0), it) })
        assertEquals("Add the butter and cook on high for 45 seconds.", text(steps.getChildAt(1), R.id.btnNeg))
        steps.getChildAt(2).findViewById<View>(R.id.cardImage).performClick()
        assertEquals(KcalActivity::class.java.name, started().component!!.className)

        click(header(a), R.id.cardImage)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tipEdit).setText("Less salt")
        dialog.findViewById<View>(R.id.buttonSave).performClick()
        idle()
        // Saving a note appends an entry for 000012 and keeps the other recipe's note; the
        // header's text view then shows the note.
        assertEquals("""{"tips":[{"000021":"Old note"},{"000012":"Less salt"}]}""", file.readText())
        assertEquals("Less salt", text(header(a), R.id.text))

        click(header(a), R.id.text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonClear).performClick()
        idle()
        // Clearing keeps the 000012 entry with an empty note instead of removing it.
        assertEquals("""{"tips":[{"000021":"Old note"},{"000012":""}]}""", file.readText())
    }

    @Test
    fun relatedRecipesShowTheirMarksAndOneOpensInTheSameScreen() {
        // Every recipe gets mark 4.5 from 3 votes, so whichever recipes the related cards pick,
        // they show those values.
        ArrayStore.recipes.forEach { put("en/marks/" + "%06d".format(it.number), mapOf("mark" to "4.5", "quantity" to 3)) }
        val a = open()
        val cards = footer(a).findViewById<ViewGroup>(R.id.moreLayout)
        // On a phone, moreLayout holds two cards, each with two recipe slots (titleOne and
        // titleTwo).
        assertEquals(2, cards.childCount)
        assertEquals(listOf("4.5", "3"), listOf(R.id.detailOne, R.id.footerOne).map { text(cards.getChildAt(0), it) })
        val title = text(cards.getChildAt(1), R.id.titleTwo)
        // Opening a related recipe is expected to rebind this same activity. The row count is its
        // ingredient lines plus 3: "A\nB\n" trims to two lines, so there are 5 rows.
        cards.getChildAt(1).findViewById<View>(R.id.cardTwo).performClick()
        idle()
        assertEquals(title, text(header(a), R.id.textTitle))
        val shown = ArrayStore.recipes.first { it.title == title }
        assertEquals(shown.ingredients.trim().split("\n").size + 3, a.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }

    @Test
    fun theWishlistToggleOfARelatedRecipeWritesTheFavourites() {
        val uid = signIn()
        val a = open()
        val card = footer(a).findViewById<ViewGroup>(R.id.moreLayout).getChildAt(0)
        // The card's title identifies the recipe, whose number formatted to six digits is the
        // favourites entry the heart should add.
        val number = "%06d".format(ArrayStore.recipes.first { it.title == text(card, R.id.titleOne) }.number)
        card.findViewById<View>(R.id.animationOne).performClick()
        idle()
        assertEquals(number, prefs("myfavoritesnew"))
        assertEquals(number, database("Favorites/$uid"))
        card.findViewById<View>(R.id.animationOne).performClick()
        idle()
        assertEquals("", prefs("myfavoritesnew"))
        assertEquals("", database("Favorites/$uid"))

        // With two recipes every related pick is the first, "Dish 1"; the header heart comes first.
        ArrayStore.recipes = arrayListOf(ArrayStore.recipes[1].copy(numArray = 0), omelette.copy(numArray = 1))
        val b = open(ArrayStore.recipes[1])
        click(header(b), R.id.buttonFavor)
        click(footer(b).findViewById<ViewGroup>(R.id.moreLayout).getChildAt(0), R.id.animationOne)
        // Entries are appended in click order: the header heart adds 000012 first, then the
        // related card adds 000021.
        assertEquals("000012000021", prefs("myfavoritesnew"))
        assertEquals("000012000021", database("Favorites/$uid"))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun aTabletShowsFourRelatedRecipesInOneCardWhoseStarsShareOneList() {
        // With only two recipes open on a tablet, all four slots of the single card show the
        // omelette. Stars in slots three and four therefore add and then remove the same "000012".
        ArrayStore.recipes = ArrayList(ArrayStore.recipes.take(2))
        val a = open()
        val grid = footer(a).findViewById<ViewGroup>(R.id.moreLayout)
        assertEquals(1, grid.childCount)
        val card = grid.getChildAt(0)
        assertEquals(List(4) { "Omelette" }, listOf(R.id.titleOne, R.id.titleTwo, R.id.titleThree, R.id.titleFour).map { text(card, it) })
        click(card, R.id.animationThree)
        assertEquals("000012", prefs("myfavoritesnew"))
        click(card, R.id.animationFour)
        assertEquals("", prefs("myfavoritesnew"))
        assertEquals("Removed from favourites", a.snackbar())
    }

    @Test
    fun shareFromTheMenuSendsTheRecipeWithItsLink() {
        val a = open()
        // The share item is expected to start a chooser whose wrapped intent's text begins with
        // the title, then "Ingredients" and the ingredient lines, and contains the recipe's page
        // name built from its six-digit number.
        a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuShareRecipe, 0)
        idle()
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val message = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(message, message.startsWith("Omelette\n\nIngredients\n\n2 eggs\nMilk\nSalt\n"))
        assertTrue(message, message.contains("recipe000012.html"))
    }

    @Test
    fun calendarActionsAskForThePermissionThenOpenTheirOwnEvent() {
        val a = open()
        click(header(a), R.id.textCalendar)
        // The header's calendar action requests with code 100 and the footer's plan button with
        // code 101; the result for each code opens its own event ("Buy the ingredients…" for 101,
        // "Cook…" for 100).
        assertEquals(100, shadowOf(a).lastRequestedPermission.requestCode)
        click(footer(a), R.id.buttonPlanFooter)
        assertEquals(101, shadowOf(a).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        a.onRequestPermissionsResult(101, arrayOf(Manifest.permission.WRITE_CALENDAR), granted)
        assertEquals("Buy the ingredients for \"Omelette \"", started().getStringExtra(CalendarContract.Events.TITLE))
        a.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_CALENDAR), granted)
        assertEquals("Cook \"Omelette \"", started().getStringExtra(CalendarContract.Events.TITLE))
        // With the permission already granted, the calendar action is expected to start the insert
        // intent directly without a request.
        click(header(a), R.id.textCalendar)
        assertEquals(Intent.ACTION_INSERT, started().action)
    }

    @Test
    fun theAuthorOpensTheirRecipesAndShowsTheirPhoto() {
        // The photo is looked up under Users/<uid>, where the uid comes from the recipe
        // ("author1").
        put("Users/author1/photoUrl", "https://example.invalid/p.png")
        val h = header(open())
        assertEquals("Ann", text(h, R.id.nameUser))
        assertNotNull(h.findViewById<ImageView>(R.id.photoUser).drawable)
        click(h, R.id.nameUser)
        val intent = started()
        assertEquals("com.seltaria.microvawerecipes.UserRecipesListActivity", intent.component!!.className)
        assertEquals("author1", intent.getStringExtra("userUid"))
    }

    @Test
    fun reviewsCategoryAndKcalOpenTheirScreens() {
        put("en/user-posts/000012/r1", review(5, "Bob", "Very good"))
        val a = open()
        // Reading reviews needs no sign-in, but adding one goes to registration while signed out
        // (tagged "Recipe") and to WriteReviewActivity only after signIn().
        click(header(a), R.id.buttonReadAll)
        started().let {
            assertEquals(FeedbacksActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("000012", "Omelette"), listOf(it.getStringExtra("numRecipe"), it.getStringExtra("titleRecipe")))
        }
        click(header(a), R.id.addLayout)
        started().let {
            assertEquals("com.seltaria.microvawerecipes.RegistrationActivity", it.component!!.className)
            assertEquals("Recipe", it.getStringExtra("fromActivity"))
        }
        signIn()
        click(header(a), R.id.addLayout)
        started().let {
            assertEquals(WriteReviewActivity::class.java.name, it.component!!.className)
            assertEquals("000012", it.getStringExtra("numRecipe"))
        }
        assertEquals("Breakfast", text(header(a), R.id.nameCategory))
        click(header(a), R.id.categoryLayout)
        started().let {
            assertEquals(CategoryActivity::class.java.name, it.component!!.className)
            // The category screen receives the recipe's meal value 100 as "num" and isVisible
            // false.
            assertEquals(100, it.getIntExtra("num", 0))
            assertEquals(false, it.getBooleanExtra("isVisible", true))
        }
    }

    @Test
    fun offlineTheReviewScreensStayClosed() {
        put("en/user-posts/000012/r1", review(5, "Bob", "Very good"))
        val a = open()
        // Clearing the active network makes both review actions start nothing and show the
        // connection snackbar instead.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(header(a), R.id.buttonReadAll)
        click(header(a), R.id.addLayout)
        assertNull(started())
        assertEquals("Check your internet connection", a.snackbar())
    }

    /**
     * Collects the content view's direct children that are AdView or MaxAdView, by simple class
     * name.
     */
    private fun banners(a: Activity) = a.findViewById<ViewGroup>(R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
        .filter { it is AdView || it is MaxAdView }.map { it.javaClass.simpleName }

    @Test
    fun bannerAndTheInterstitialAfterTheRemoteConfigCountOfOpenings() {
        val counter = app.getSharedPreferences("openstointerstitial", Context.MODE_PRIVATE)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        // The interstitial threshold is read from the remote config defaults XML, so the test
        // follows whatever count ships.
        val count = FirebaseRemoteConfig.getInstance().getLong("numbersOfRecipesToInterstitial").toInt()
        // Each opening increments the "openstointerstitial" counter; before TestAds.giveAds() the
        // banner is expected to be a MaxAdView, and after it an AdView.
        assertEquals(listOf("MaxAdView"), banners(open()))
        assertEquals(1, counter.getInt("numbers", 0))

        TestAds.giveAds()
        // Starting from count − 2, the next opening leaves count − 1 and the one after reaches
        // count and resets to 0; with a count of 5, that is 3, then 4, then 0.
        counter.edit().putInt("numbers", count - 2).commit()
        assertEquals(listOf("AdView"), banners(open()))
        assertEquals(count - 1, counter.getInt("numbers", 0))
        val a = open()
        assertEquals(0, counter.getInt("numbers", -1))
        // The one-second idle lets the interstitials load; clearing the log first means only the
        // back press can produce the "show" messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowLog.clear()
        a.onBackPressed()
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").any { it.msg == "show recipe-interstitial" })
        assertTrue(ShadowLog.getLogsForTag("MaxInterstitialAd").any { it.msg == "show recipe-max-interstitial" })
        assertTrue(a.isFinishing)
    }

    @Test
    fun noAdsWhilePremiumOrAFreshRewardHolds() {
        val counter = app.getSharedPreferences("openstointerstitial", Context.MODE_PRIVATE)
        app.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().putString("numbers", "no_ads_app").commit()
        assertEquals(emptyList<String>(), banners(open()))
        app.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().clear().commit()
        val reward = app.getSharedPreferences("reward", Context.MODE_PRIVATE)
        // A reward one hour old suppresses banners and also leaves the interstitial counter at 0,
        // so openings are not counted while it holds.
        reward.edit().putString("numbers", (System.currentTimeMillis() - 3600_000).toString()).commit()
        assertEquals(emptyList<String>(), banners(open()))
        assertEquals(0, counter.getInt("numbers", 0))
        // A 25-hour-old reward is expired: one banner returns and the counter starts at 1.
        reward.edit().putString("numbers", (System.currentTimeMillis() - 25 * 3600_000).toString()).commit()
        assertEquals(1, banners(open()).size)
        assertEquals(1, counter.getInt("numbers", 0))

        // With premium set again, pressing back after the ads have had time to load must log no
        // Max interstitial show.
        app.getSharedPreferences("premium", Context.MODE_PRIVATE).edit().putString("numbers", "no_ads_app").commit()
        TestAds.giveAds()
        val premium = open()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        premium.onBackPressed()
        assertTrue(ShadowLog.getLogsForTag("MaxInterstitialAd").isEmpty())
    }

    @Test
    fun rotationKeepsTheRecipeAndTheRelatedPicks() {
        val a = open()
        val titles = { act: Activity -> footer(act).findViewById<ViewGroup>(R.id.moreLayout).let { m -> (0 until m.childCount).flatMap { listOf(text(m.getChildAt(it), R.id.titleOne), text(m.getChildAt(it), R.id.titleTwo)) } } }
        val before = titles(a)
        // recreate() gives a new instance, which must keep the same recipe and the same related
        // titles in the same order.
        controller.recreate()
        idle()
        val b = controller.get()
        assertNotEquals(a, b)
        assertEquals("Omelette", text(header(b), R.id.textTitle))
        assertEquals(before, titles(b))
    }
}
