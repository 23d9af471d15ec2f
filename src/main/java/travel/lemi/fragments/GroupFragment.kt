/*
 * Loads one group by the id in the navigation arguments and shows its name, location, description,
 * counts, sales and three horizontal lists: personal members, businesses and promos. onViewCreated
 * starts the request, then sets up the lists and click handlers. The result is delivered on the
 * main thread to render, which fills the views and stores the group id that the handlers read when
 * clicked. Taps on list items go through goUser and goPromo, which pick a navigation destination.
 * The pending request is held in a CompositeDisposable that onDestroy clears.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.adapters.MarketCouponsAdapter
import travel.lemi.adapters.SpotlightAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.api.Identity
import travel.lemi.models.LemiGroup
import travel.lemi.models.MarketCoupon
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.FormattedAmount
import travel.lemi.util.Temple
import travel.lemi.util.navigateSafely
import travel.lemi.util.toPx

class GroupFragment : Fragment() {

    /**
     * Set in onCreateView and used for every view lookup, so no other method may run before
     * onCreateView.
     */
    private lateinit var viewOfLayout: View
    private lateinit var membersAdapter: SpotlightAdapter
    private lateinit var businessesAdapter: SpotlightAdapter
    private lateinit var promosAdapter: MarketCouponsAdapter
    private val calls = CompositeDisposable()
    /**
     * Stays empty until render copies the loaded group's id into it; the header and see-all
     * handlers read it only when clicked.
     */
    private var mGroupId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_group, container, false)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If there are no arguments, an empty Bundle is used so that fromBundle still receives a
        // Bundle.
        val args = arguments ?: Bundle()
        val groupDetailsRequest = GroupFragmentArgs.fromBundle(args).id
        // The request starts before the adapters are assigned. This works because the result is
        // observed on the main thread, which is busy running onViewCreated, so render cannot run
        // until the lateinit adapters below are set.
        getGroupDetails(groupDetailsRequest)

        val btnclose = viewOfLayout.findViewById(R.id.btn_close) as ImageView
        btnclose.setOnClickListener {
            findNavController().navigateUp()
        }

        val recyclerMembers = viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight_members)
        val recyclerBusinesses = viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight_businesses)
        val recyclerPromos = viewOfLayout.findViewById<RecyclerView>(R.id.rv_promos)

        recyclerMembers.layoutManager = LinearLayoutManager(viewOfLayout.context, RecyclerView.HORIZONTAL, false)
        recyclerBusinesses.layoutManager = LinearLayoutManager(viewOfLayout.context, RecyclerView.HORIZONTAL, false)
        recyclerPromos.layoutManager = LinearLayoutManager(viewOfLayout.context, RecyclerView.HORIZONTAL, false)

        membersAdapter = SpotlightAdapter({ id, username ->
            goUser(id, username)
        })

        businessesAdapter = SpotlightAdapter({ id, username ->
            goUser(id, username)
        })

        // The first callback opens a promo by its _id and the second opens a user, in the same way
        // as the spotlight lists; the trailing false is passed as is.
        promosAdapter = MarketCouponsAdapter({ promo: MarketCoupon ->
            goPromo(promo._id)
        }, { id, username ->
            goUser(id, username)
        }, false)

        recyclerMembers.adapter = membersAdapter
        recyclerBusinesses.adapter = businessesAdapter
        recyclerPromos.adapter = promosAdapter

        // The headers and see-all buttons start disabled; render enables them once mGroupId holds
        // a real id.
        viewOfLayout.findViewById<LinearLayout>(R.id.llbusinesses).isEnabled = false
        viewOfLayout.findViewById<LinearLayout>(R.id.llmembers).isEnabled = false

        viewOfLayout.findViewById<Button>(R.id.business_see_all).isEnabled = false
        viewOfLayout.findViewById<Button>(R.id.personal_see_all).isEnabled = false

        // The id is read inside the click handler, not captured here, so the value that render
        // stored is used.
        viewOfLayout.findViewById<LinearLayout>(R.id.llbusinesses).setOnClickListener {
            val goto = GroupFragmentDirections.groupToGroupBusiness(mGroupId)
            navigateSafely(findNavController(), goto)
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.llmembers).setOnClickListener {
            val goto = GroupFragmentDirections.groupToGroupPersonal(mGroupId)
            navigateSafely(findNavController(), goto)
        }

        viewOfLayout.findViewById<Button>(R.id.business_see_all).setOnClickListener {
            val goto = GroupFragmentDirections.groupToGroupBusiness(mGroupId)
            navigateSafely(findNavController(), goto)
        }

        viewOfLayout.findViewById<Button>(R.id.personal_see_all).setOnClickListener {
            val goto = GroupFragmentDirections.groupToGroupPersonal(mGroupId)
            navigateSafely(findNavController(), goto)
        }

        // The toolbar title follows the scroll position. It is shown once the previous offset
        // exceeds 50 passed through toPx. For example, if toPx returns 100, an oldScrollY of 120
        // shows it and 80 hides it. Because oldScrollY is used, the title lags the current scroll
        // by one event.
        viewOfLayout.findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            val view = v.getChildAt(v.childCount - 1)
            // If the scroll view has no children, getChildAt returns null and the event is
            // ignored.
            if (view != null) {
                if (isVisible) {
                    val navBarHeight = 50
                    // context is null once the fragment is detached; in that case let skips the
                    // update.
                    context?.let {
                        viewOfLayout.findViewById<TextView>(R.id.toolbarname).visibility = if (oldScrollY > navBarHeight.toPx(it)) View.VISIBLE else View.INVISIBLE
                    }
                }
            }
        })
    }

    private fun goUser(_id: String, username: String) {

        // The username is sorted into three outcomes: another user opens their page, while the
        // signed-in account opens its own profile with a flag that tells the personal case apart.
        when (Auth.isMe(requireContext(), username)) {
            Identity.NOT_ME -> {
                val goto = GroupFragmentDirections.groupToUser(username)
                navigateSafely(findNavController(), goto)
            }
            Identity.IS_ME -> {
                val goto = GroupFragmentDirections.groupToProfile(false)
                navigateSafely(findNavController(), goto)
            }
            Identity.IS_ME_PERSONAL -> {
                val goto = GroupFragmentDirections.groupToProfile(true)
                navigateSafely(findNavController(), goto)
            }
        }
    }

    private fun goPromo(promo: String) {
        // Opens the coupon screen for this promo id, with null for the second argument.
        val goto = GroupFragmentDirections.groupToCoupon(promo, null)
        navigateSafely(findNavController(), goto)
    }

    private fun getGroupDetails(id: String) {
        // Without a token no request is made and the screen stays as inflated.
        Auth.getToken(requireContext())?.let {
            // The request runs on the io scheduler and delivers on the main thread, where the
            // views can be touched. Supplying an error consumer keeps RxJava from raising
            // OnErrorNotImplementedException; failures are ignored and the spinner stays visible.
            calls.add(ApiManager.getGroup(it, id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ group ->
                        render(group)
                    }, { _ ->
                    }))
        }
    }

    override fun onDestroy() {
        // clear disposes the pending request so that render cannot run on a destroyed fragment,
        // and it leaves the container usable.
        calls.clear()
        super.onDestroy()
    }

    private fun render(group: LemiGroup) {
        // The id is stored before anything else, so the navigation handlers enabled at the end of
        // render send this group's id.
        mGroupId = group._id

        FindsAnalytics.logEvent("view_group", mapOf("id" to group._id))

        viewOfLayout.findViewById<RelativeLayout>(R.id.rvheader).visibility = View.VISIBLE
        viewOfLayout.findViewById<LinearLayout>(R.id.llstats).visibility = View.VISIBLE

        viewOfLayout.findViewById<TextView>(R.id.tvName).text = group.name
        viewOfLayout.findViewById<TextView>(R.id.toolbarname).text = group.name
        viewOfLayout.findViewById<TextView>(R.id.tvLocation).text = group.location
        viewOfLayout.findViewById<TextView>(R.id.tvDescription).text = group.description
        viewOfLayout.findViewById<TextView>(R.id.tvmembers).text = FormattedAmount.formatWithCommas(group.num_personal)
        viewOfLayout.findViewById<TextView>(R.id.tvbusinesses).text = FormattedAmount.formatWithCommas(group.num_business)
        // The same formatted counts are also shown wrapped in parentheses next to the section
        // titles.
        viewOfLayout.findViewById<TextView>(R.id.tv_businesses_count).text = "(" + FormattedAmount.formatWithCommas(group.num_business) + ")"
        viewOfLayout.findViewById<TextView>(R.id.tv_members_count).text = "(" + FormattedAmount.formatWithCommas(group.num_personal) + ")"
        viewOfLayout.findViewById<TextView>(R.id.tvsales).text = FormattedAmount.formatCurrency(group.currency, group.sales)

        // The sales row is shown only for a positive amount; zero or negative sales hide it.
        viewOfLayout.findViewById<LinearLayout>(R.id.llsales).visibility = if (group.sales > 0) View.VISIBLE else View.GONE

        // Section visibility depends on num_business and num_personal, not on the list sizes. A
        // positive count with an empty list still shows an empty row.
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_members_business_header).visibility = if (group.num_business > 0) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<LinearLayout>(R.id.ll_members_personal_header).visibility = if (group.num_personal > 0) View.VISIBLE else View.GONE

        viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight_businesses).visibility = if (group.num_business > 0) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_spotlight_members).visibility = if (group.num_personal > 0) View.VISIBLE else View.GONE

        // Promos have no count field, so their visibility depends on whether the list is empty.
        viewOfLayout.findViewById<TextView>(R.id.tv_promos_header).visibility = if (group.promos.isNotEmpty()) View.VISIBLE else View.GONE
        viewOfLayout.findViewById<RecyclerView>(R.id.rv_promos).visibility = if (group.promos.isNotEmpty()) View.VISIBLE else View.GONE

        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
		Temple.loadAvatar(viewOfLayout.findViewById<ImageView>(R.id.avatar), group.picture, requireContext(), 192)

        // The adapters receive the lists only now; until this point they hold whatever they were
        // created with.
        membersAdapter.swapList(group.personal)
        businessesAdapter.swapList(group.business)

        promosAdapter.swapList(group.promos, "big")

        // Each header is clickable only when its count is positive, while both see-all buttons are
        // enabled whatever the counts.
        viewOfLayout.findViewById<LinearLayout>(R.id.llbusinesses).isEnabled = group.num_business > 0
        viewOfLayout.findViewById<LinearLayout>(R.id.llmembers).isEnabled = group.num_personal > 0

        viewOfLayout.findViewById<Button>(R.id.business_see_all).isEnabled = true
        viewOfLayout.findViewById<Button>(R.id.personal_see_all).isEnabled = true
    }
}
