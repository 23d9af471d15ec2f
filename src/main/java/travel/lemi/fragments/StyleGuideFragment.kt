/*
 * Displays the static styleguide layout with no data or listeners. The inflated view is kept in
 * viewOfLayout, but nothing else reads it.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import travel.lemi.R

class StyleGuideFragment : Fragment() {

    private lateinit var viewOfLayout: View


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.styleguide, container, false)

        return viewOfLayout
    }
}
