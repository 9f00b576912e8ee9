/*
 * Hosts the sign-in screen: a toolbar with a title and a tinted back arrow, and a frame that
 * receives a SignInFragment. The fromActivity intent extra, which RecipeActivity sets to Recipe,
 * is handed to the fragment as an argument of the same name.
 */
package com.seltaria.microvawerecipes

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.res.SignInFragment
import app.binding.FrameToolbarBinding

class RegistrationActivity : AppCompatActivity() {

    private lateinit var binding: FrameToolbarBinding
    /**
     * Titles the toolbar, sets its text style and colour, and tints the back arrow with the same
     * colour before making the toolbar the action bar.
     */
    private fun setupToolbar(){
        binding.toolbar.title = getString(R.string.registration_title)
        binding.toolbar.setTitleTextAppearance(this, R.style.ToolbarTitleText)
        binding.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text))
        var navigationIcon = ResourcesCompat.getDrawable(resources,R.drawable.arrow_back,null)
        navigationIcon = DrawableCompat.wrap(navigationIcon!!)
        DrawableCompat.setTint(navigationIcon , ContextCompat.getColor(this, R.color.toolbar_text))
        binding.toolbar.navigationIcon = navigationIcon
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }

    }

    /**
     * The toolbar's back arrow acts like the system back button.
     */
    private fun onNavigationClick(view: View){
        onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked only when allow_rotation is false, and it is requested before any
        // layout is set.
        if (!resources.getBoolean(R.bool.allow_rotation)) {
            // Set the screen orientation to portrait.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        binding = FrameToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // The extra may be absent, in which case null is passed on.
        val fromActivity = intent.getStringExtra("fromActivity")
        val fragment= SignInFragment()
        val bundle = Bundle()
        bundle.putString("fromActivity", fromActivity)
        fragment.arguments = bundle
        val fragId = binding.frame.id
        // replace runs on every onCreate, so a recreated activity also gets a new fragment with
        // the same arguments.
        supportFragmentManager.beginTransaction().replace(fragId,fragment).commit()
    }
}
