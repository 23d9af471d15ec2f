/*
 * Loads one exhibition by id and optional city and shows it in a list, with taps leading to a
 * business's products, to user or profile pages, and to product details. onCreate takes the id and
 * city from the navigation arguments. onCreateView builds the layout once, starts the request and
 * attaches an adapter whose callbacks route taps through the nav controller. A successful response
 * fills the adapter and records the name that the scroll listener shows as the activity title; an
 * exhibition with an empty business list gets a dialog that leaves the screen.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.App
import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.ExhibitionDetailsAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely
import travel.lemi.util.toPx

class ExhibitionDetailsFragment : Fragment() {


    /**
     * Holds the running request so onDestroy can dispose it; a disposed CompositeDisposable also
     * disposes anything added to it later.
     */
    private val calls = CompositeDisposable()
    private lateinit var adapter: ExhibitionDetailsAdapter
    private lateinit var id: String
    private var city: String? = null
    private lateinit var name: String
    /**
     * Running sum of vertical scroll deltas in pixels; scrolling down 500 and then up 200 leaves
     * 300.
     */
    private var totalDY = 0

    /**
     * Kept across view re-creation, so returning to this fragment reuses the same view instead of
     * fetching again.
     */
    private var viewOfLayout: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty bundle when no arguments were passed, so fromBundle never
        // receives null.
        val bundle = arguments ?: Bundle()
        id = ExhibitionDetailsFragmentArgs.fromBundle(bundle).id
        city = ExhibitionDetailsFragmentArgs.fromBundle(bundle).city
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // Returning the cached view skips inflation, the request and listener setup, so the loaded
        // list and the scroll total carry over.
        if (viewOfLayout != null) {
            return viewOfLayout
        }

        viewOfLayout = inflater.inflate(R.layout.fragment_exhibition_details, container, false)
        // The request starts before adapter is assigned. Results arrive through the main-thread
        // scheduler, which can only run them after this method returns.
        getExhibitionDetails(id, city)
        viewOfLayout!!.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(requireContext())
        adapter = ExhibitionDetailsAdapter(
            { business ->
                val me = Auth.isMe(context, business._id) != Identity.NOT_ME
                findNavController().navigateSafely(
                    ExhibitionDetailsFragmentDirections.exhibitionDetailsToAllProducts(me, business)
                )
            },
            { username ->
                when (Auth.isMe(App.context, username)) {
                    Identity.NOT_ME -> findNavController().navigateSafely(
                        ExhibitionDetailsFragmentDirections.exhibitionDetailsToUser(
                            username
                        )
                    )
                    Identity.IS_ME -> findNavController().navigateSafely(
                        ExhibitionDetailsFragmentDirections.exhibitionDetailsToProfile(
                            false
                        )
                    )
                    Identity.IS_ME_PERSONAL -> findNavController().navigateSafely(
                        ExhibitionDetailsFragmentDirections.exhibitionDetailsToProfile(
                            true
                        )
                    )
                }

            },
            { id, _ ->
                findNavController().navigateSafely(
                    ExhibitionDetailsFragmentDirections.exhibitionDetailsToProductDetails(id)
                )
            })

        viewOfLayout!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter


        viewOfLayout!!.findViewById<RecyclerView>(R.id.rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only scrolling while the fragment is visible counts toward the total and changes
                // the title.
                if (isVisible) {
                    totalDY += dy
                    context?.let {

                        // With totalDY at 300 and a threshold larger than 300, the title is
                        // cleared; it shows the name only after scrolling passes 280 converted by
                        // toPx.
                        if (totalDY > 280.toPx(it)) {
                            (activity as MainActivityListener).updateTitle(name)
                        } else {
                            (activity as MainActivityListener).updateTitle("")
                        }
                    }
                }
            }
        })


        return viewOfLayout
    }

    private fun getExhibitionDetails(id: String, city: String?) {

        // With no connection or no token, no request is made and the spinner is never shown.
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val token = Auth.getToken(requireContext()) ?: return

        viewOfLayout!!.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE

        calls.add(
            ApiManager.getExhibitionDetails(token, id, city).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->


                    viewOfLayout!!.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE

                    response?.let {
                        FindsAnalytics.logEvent("view_exhibition", mapOf("id" to id, "name" to it.name))
                        name = it.name
                        adapter.swapList(it)
                        viewOfLayout!!.findViewById<RecyclerView>(R.id.rv).visibility = View.VISIBLE

                        // A null business list does not count as empty; only a list of size zero
                        // shows the dialog.
                        if (it.businesses?.size == 0) {

                            activity?.runOnUiThread {
                                noExhibitions(getString(R.string.there_are_no_available_products_for, it.name))
                            }
                        }
                    }

                }, {
                    // A failed request hides the spinner and shows a short message.
                    viewOfLayout!!.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    context?.let { ctx ->
                        Toast.makeText(ctx, "Could not load the exhibition.", Toast.LENGTH_LONG).show()
                    }

                })
        )

    }

    override fun onDestroy() {
        calls.dispose()
        super.onDestroy()
    }

    fun noExhibitions(noExhibitionsMsg: String?) {
        // The dialog cannot be cancelled, so OK is the only way out, and OK also pops this
        // fragment off the back stack.
        val alertDialog = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).create()
        alertDialog.setMessage(noExhibitionsMsg)
        alertDialog.setCancelable(false)
        alertDialog.setButton(
            AlertDialog.BUTTON_NEUTRAL, "OK"
        ) { dialog, _ ->
            dialog.dismiss()
            findNavController().popBackStack()
        }
        alertDialog.show()
    }


}
