/*
 * Checks every generated view-binding class. It lists the binding sources on disk, loads each
 * class by name, inflates its layout through the static inflate method, then passes the root to
 * the static bind method.
 */
package app.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewbinding.ViewBinding
import com.seltaria.microvawerecipes.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /** Every binding class inflates its own layout; bind() throws when a required view is missing. */
    @Test
    fun eachBindingBindsItsLayout() {
        // A context themed with the app theme, so layouts that use theme attributes can inflate.
        val inflater = LayoutInflater.from(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme))
        // The relative path needs the module directory as the working directory. Listing the
        // source files means a newly added binding is tested without editing this test.
        val names = File("src/main/java/app/binding").list()!!.filter { it.endsWith("Binding.java") }
        for (name in names) {
            val type = Class.forName("app.binding." + name.removeSuffix(".java"))
            // Calls inflate(LayoutInflater, ViewGroup, boolean) with a null parent and false, so
            // the root stays unattached.
            val binding = type.getMethod("inflate", LayoutInflater::class.java, android.view.ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, inflater, null, false) as ViewBinding
            assertNotNull(name, binding.root)
            val root = type.getMethod("bind", View::class.java).invoke(null, binding.root)
            assertNotNull(name, root)
        }
    }
}
