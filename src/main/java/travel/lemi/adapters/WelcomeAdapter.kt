/*
 * Supplies four welcome pages to a pager, one WelcomeItemFragment for each position. Each fragment
 * is created on first request and kept in a map, so later requests for that position return the
 * same instance. Only the current page is resumed, and every page title is empty.
 */
package travel.lemi.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.HashMap

import travel.lemi.fragments.WelcomeItemFragment

class WelcomeAdapter (fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val mapFG = HashMap<Int, WelcomeItemFragment>()

    override fun getItem(position: Int): Fragment {
        return if (mapFG.containsKey(position)) {
            mapFG.get(position) as Fragment
        } else {
            var fragment = WelcomeItemFragment.newInstance(position)
            mapFG.set(position, fragment)
            fragment
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return ""
    }

    override fun getCount(): Int {
        return 4
    }
}
