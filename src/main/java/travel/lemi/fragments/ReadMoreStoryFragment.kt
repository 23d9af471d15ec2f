/*
 * Shows a user's stories and business cards on one screen, taking the User from navigation
 * arguments. onCreateView inflates the layout only once and hands back that same view on later
 * calls. onViewCreated then fills two lists: the stories list, and the business-card list, whose
 * callbacks send email, dial a number, open links, or navigate to a map or an in-app web page. The
 * header above the cards shows either a plural count of the cards or, when the first card is
 * online, a fixed string. onDestroyView empties the Rx subscription bin.
 */
package travel.lemi.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import travel.lemi.R
import travel.lemi.adapters.BusinessLocationsAdapter
import travel.lemi.adapters.OurStoryListAdapter
import travel.lemi.models.User
import travel.lemi.util.openBrowser
import travel.lemi.util.openDialer
import travel.lemi.util.sendEmail

class ReadMoreStoryFragment : Fragment() {

    /**
     * Kept across view re-creation, so onCreateView can return the existing view instead of
     * inflating a new one.
     */
    private lateinit var viewOfLayout: View
    private var ourStoryListAdapter: OurStoryListAdapter? = null
    private var user : User? = null
    /**
     * Bin to store all subscriptions related to RxJava
     */
    protected val calls = CompositeDisposable()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there are no arguments, an empty Bundle is used, and fromBundle then returns a null
        // user instead of throwing.
        user = ReadMoreStoryFragmentArgs.fromBundle(arguments ?: Bundle()).user
        ourStoryListAdapter = OurStoryListAdapter(1,user!!){

        }.apply {

            swapData(user?.stories)
        }
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_AllOurStory).layoutManager =
            LinearLayoutManager(viewOfLayout.context, LinearLayoutManager.VERTICAL, false)

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_AllOurStory).apply {

            adapter = ourStoryListAdapter
        }

        // The callbacks are passed in order: email, phone, website, two browser-link handlers, and
        // location selection, which navigates to the map view with the chosen item.
        val businessLocationsAdapter = BusinessLocationsAdapter({
            sendEmail(context, it)
        },{
            openDialer(context, it)
        },{
            // view website
            gotoWebsite(it)
        }, {
            openBrowser(activity, it)

        },{
            openBrowser(activity, it)

        }, {
            // select location
            findNavController().navigate(ReadMoreStoryFragmentDirections.readMoreStoryToMapView(it))

        })

        user?.let {
            // Runs whenever the card list is non-null, even if it is empty. It sets the plural
            // count text and shows the header and the list; for example, 3 cards selects the
            // plural form for 3.
            it.business_cards?.let {

                viewOfLayout.findViewById<TextView>(R.id.tv_location_story).text =
                    context?.resources?.getQuantityString(
                        R.plurals.location,
                        it.size,
                        it.size
                    )

                viewOfLayout.findViewById<TextView>(R.id.tv_location_story).visibility = View.VISIBLE
                viewOfLayout.findViewById<RecyclerView>(R.id.rv_locations_story).visibility =
                    View.VISIBLE
            }
        }
        // For a non-empty list, this replaces the text set above. Only card 0 is checked: if it is
        // online, the header shows the online-business string instead of a count.
        if (user?.business_cards.isNullOrEmpty().not()){

            if (user?.business_cards?.get(0)?.online == true){
                viewOfLayout.findViewById<TextView>(R.id.tv_location_story).text = context?.getString(R.string.online_Business)
            }else{
                viewOfLayout.findViewById<TextView>(R.id.tv_location_story).text =
                    context?.resources?.getQuantityString(
                        R.plurals.location,
                        user?.business_cards?.size ?: 1,
                        user?.business_cards?.size ?: 1
                    )
            }
        }

        // A null list becomes an empty list, so the adapter always receives a list.
        businessLocationsAdapter.swapData(user?.business_cards ?: emptyList())

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_locations_story).apply {
            layoutManager = LinearLayoutManager( viewOfLayout.context)
            adapter = businessLocationsAdapter
            visibility = View.VISIBLE
        }


    }

    /**
     * A website starting with "https" opens inside the app through the web destination. Any other
     * non-null string goes to an ACTION_VIEW intent, so an "http" address leaves the app. If no
     * app handles that intent, the exception is caught and nothing happens. A null website does
     * nothing.
     */
    private fun gotoWebsite(website: String?) {
        if (website != null && website.startsWith("https")) {
            findNavController().navigate(
                ReadMoreStoryFragmentDirections.readMoreStoryToGlobalWeb(
                    website
                )
            )
        } else if (website != null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(website)))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returning the kept view means the layout is inflated once for the fragment instance,
        // even if the view is created again.
        if (this::viewOfLayout.isInitialized) {
            return viewOfLayout
        }
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_read_more_story, container, false)
        return viewOfLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        calls.clear()
    }

}
