/*
 * Shows an invitation screen with two links, one for the app and one for businesses, each with its
 * own copy and share buttons. The fragment's arguments are read first, and the signed-in user's
 * username is put into both links. Click listeners on the inflated layout then copy a link to the
 * clipboard with a toast, or pass it to share for a chooser. Close navigates up and the wallet
 * button opens the wallet destination. A view event carrying the passed location is logged each
 * time the view is created.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.copyToClipboard
import travel.lemi.util.navigateSafely

class InvitationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When arguments is null, an empty Bundle is passed instead, so fromBundle fails with
        // IllegalArgumentException for the missing "location".
        val args = InvitationFragmentArgs.fromBundle(arguments ?: Bundle())
        val location = args.location

        // The !! means a null result from Auth.user throws NullPointerException before anything is
        // inflated.
        val user = Auth.user(requireContext())!!
        val userName = user.username
        // The username is appended as the last path segment, so username "ana" gives a link ending
        // in /from/ana.
        val appPlaylistLink = "https://inviteapp.example/from/$userName"
        val businessPlaylistLink = "https://invitebusiness.example/from/$userName"

        val view = inflater.inflate(R.layout.fragment_invitation, container, false)

        view.findViewById<ImageButton>(R.id.close_btn).setOnClickListener {
            findNavController().navigateUp()
        }

        view.findViewById<ImageButton>(R.id.wallet_btn).setOnClickListener {
            // No tab position is passed here, so the wallet action carries its default of 0.
            navigateSafely(findNavController(), InvitationFragmentDirections.invitationToWallet())
        }


        view.findViewById<TextView>(R.id.url1).text = appPlaylistLink
        view.findViewById<TextView>(R.id.url2).text = businessPlaylistLink

        view.findViewById<Button>(R.id.btn_copy_link1).setOnClickListener {
            copyToClipboard(requireContext(), appPlaylistLink)
            Toast.makeText(requireContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }
        view.findViewById<Button>(R.id.btn_copy_link2).setOnClickListener {
            copyToClipboard(requireContext(), businessPlaylistLink)
            Toast.makeText(requireContext(), getString(R.string.link_copied), Toast.LENGTH_LONG).show()
        }


        view.findViewById<Button>(R.id.btn_share1).setOnClickListener {
            share(appPlaylistLink)
        }
        view.findViewById<Button>(R.id.btn_share2).setOnClickListener {
            share(businessPlaylistLink)
        }

        // This runs on every onCreateView, so the event is logged again whenever the view is
        // recreated.
        FindsAnalytics.logEvent("view_invitation", mapOf("location" to location))

        return view
    }


    /**
     * Does nothing when the fragment has no activity; otherwise it opens a chooser titled from
     * R.string.share_post with the link as plain text.
     */
    private fun share(playlistLink: String) {
        activity?.let {
            ShareCompat.IntentBuilder(it)
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_post))
                .setText(playlistLink)
                .startChooser()
        }
    }


}
