package travel.lemi.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import travel.lemi.R
import travel.lemi.activities.MainActivity

/**
 * Screens of other parts become blank fragments, so a routing test checks only which destination
 * is reached and with which arguments.
 */
fun MainActivity.keepScreens(vararg real: Class<out Fragment>) {
    val fm = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
    val names = real.map { it.name }.toSet()
    val base = fm.fragmentFactory
    fm.fragmentFactory = object : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className in names) base.instantiate(classLoader, className) else Fragment()
    }
}

/** Asserts the current destination and returns its arguments. */
fun NavController.at(destination: Int): Bundle {
    assertEquals(name(destination), name(currentDestination?.id ?: 0))
    return currentBackStackEntry?.arguments ?: Bundle()
}

private fun NavController.name(id: Int) = if (id == 0) "none" else context.resources.getResourceEntryName(id)

/** The row (a direct child of the list) showing [text], or null. */
fun RecyclerView.rowWith(text: String): View? {
    fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
        (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { has(it) }
}
