/*
 * Lists the stored user's social links, one row per network plus a website, and opens an edit
 * screen when a row is tapped. onCreateView wires the RecyclerView to the adapter held in a field.
 * It then calls linkList, which builds the rows from Auth.user and hands them to the adapter
 * through swapData. A tap navigates with the row's type turned into text, which the edit screen
 * receives as its "type" argument.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.adapters.EditSocialLinkAdapter
import travel.lemi.api.Auth
import travel.lemi.models.SocialsAction
import travel.lemi.models.SocialsActionType
import travel.lemi.util.navigateSafely

class SocialsFragment : Fragment() {

    private lateinit var viewOfLayout: View

    /**
     * Created with the fragment, before any view exists. findNavController is called only inside
     * the click lambda, so it runs at tap time, once the fragment is attached to its navigation
     * host.
     */
    private val mAdapter: EditSocialLinkAdapter =
        EditSocialLinkAdapter { item ->
            navigateSafely(
                findNavController(),
                SocialsFragmentDirections.socialsToEditSocialLink(item.type.toString())
            )
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_socials, container, false)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        viewOfLayout.findViewById<RecyclerView>(R.id.rv)
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Tells RecyclerView that changes to the rows do not change its own size, so it can skip a
        // full relayout when swapData replaces the data.
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).setHasFixedSize(true)

        // Runs on every onCreateView, so the rows are rebuilt from the currently stored user each
        // time the view is recreated.
        linkList()
        return viewOfLayout
    }


    private fun linkList() {
        val items = ArrayList<SocialsAction>()
        // user may be null. In that case every value below becomes null, but all nine rows are
        // still added, so the list never shrinks when no user is stored.
        val user = Auth.user(context)
        items.add(
            SocialsAction(
                type = SocialsActionType.FACEBOOK,
                label = getString(R.string.facebook),
                value = user?.social_facebook
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.INSTAGRAM,
                label = getString(R.string.instagram),
                value = user?.social_instagram
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.TWITTER,
                label = getString(R.string.twitter),
                value = user?.social_twitter
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.YOUTUBE,
                label = getString(R.string.youtube),
                value = user?.social_youtube
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.TIKTOK,
                label = getString(R.string.tiktok),
                value = user?.social_tiktok
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.SNAPCHAT,
                label = getString(R.string.snapchat),
                value = user?.social_snapchat
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.LINKEDIN,
                label = getString(R.string.linkedin),
                value = user?.social_linkedin
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.PINTEREST,
                label = getString(R.string.pinterest),
                value = user?.social_pinterest
            )
        )
        items.add(
            SocialsAction(
                type = SocialsActionType.WEBSITE,
                label = getString(R.string.website),
                value = user?.social_website
            )
        )
        // The order of the add calls is the order on screen. A new row needs its own
        // SocialsActionType value and a label string, added in the position it should appear.
        mAdapter.swapData(items)
    }
}
