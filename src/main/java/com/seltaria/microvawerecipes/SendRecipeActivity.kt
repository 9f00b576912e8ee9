/*
 * Lets a signed-in user submit a recipe. onCreate shows a toast and closes when nobody is signed
 * in, before any field is looked up or the button is wired. The send button runs sendRecipe: it
 * marks every blank field with an error, otherwise writes the recipe under a new database key and
 * closes the screen.
 */
package com.seltaria.microvawerecipes

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

/**
 * A signed-in user's recipe (title, ingredients, steps), stored under
 * <root>/user-recipes/<uid>/<new key> with the author's name. Every field is required.
 */
class SendRecipeActivity : AppCompatActivity() {
    private lateinit var editTitle: EditText
    private lateinit var editIngredients: EditText
    private lateinit var editSteps: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.activity_send_recipe)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.sendRecipeTitle)
        toolbar.setNavigationIcon(R.drawable.arrow_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // HomeActivity opens this screen for signed-in users only.
        if (FirebaseAuth.getInstance().currentUser == null) {
            Toast.makeText(this, R.string.signInFirst, Toast.LENGTH_SHORT).show()
            finish()
            // Returning here leaves the fields unassigned and the button without a listener, so
            // sendRecipe cannot be reached.
            return
        }

        editTitle = findViewById(R.id.editTitle)
        editIngredients = findViewById(R.id.editIngredients)
        editSteps = findViewById(R.id.editSteps)
        findViewById<Button>(R.id.buttonSend).setOnClickListener { sendRecipe() }
    }

    private fun sendRecipe() {
        // Sign-in is checked again at send time; if nobody is signed in, nothing is sent.
        val user = FirebaseAuth.getInstance().currentUser ?: return

        var complete = true
        // All three fields are checked rather than stopping at the first blank one, so every
        // missing field shows its error at once.
        for (field in listOf(editTitle, editIngredients, editSteps)) {
            // Text made only of whitespace counts as empty.
            if (field.text.toString().trim().isEmpty()) {
                field.error = getString(R.string.fieldRequired)
                complete = false
            }
        }
        if (!complete) {
            return
        }

        // The keys are the bundled recipes' own (Recipes.parseList reads them).
        val recipe = HashMap<String, Any>()
        recipe["title"] = editTitle.text.toString().trim()
        recipe["ingredients"] = editIngredients.text.toString().trim()
        recipe["direction"] = editSteps.text.toString().trim()
        recipe["author"] = user.displayName ?: ""
        recipe["uid"] = user.uid
        // push makes a new unique key, so each send adds a recipe and never replaces one. The
        // write is started, not awaited: the toast and finish follow straight away.
        FirebaseDatabase.getInstance().reference
            .child(getString(R.string.database_root))
            .child("user-recipes")
            .child(user.uid)
            .push()
            .setValue(recipe)

        Toast.makeText(this, R.string.recipeSent, Toast.LENGTH_SHORT).show()
        finish()
    }
}
