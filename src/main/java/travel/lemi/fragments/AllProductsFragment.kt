/*
 * Shows a user's business products as a vertical list under a horizontal strip of category tabs.
 * onCreateView builds the layout once, then fetches the user by username on an IO thread. On the
 * main thread it fills the fragment's product list, writes category names and counts onto
 * products, builds the tab entries from a copy sorted by category name, and wires both
 * RecyclerViews. Tab clicks swap the product adapter's data to every product or to one category,
 * and onDestroy clears the pending request held in calls.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import travel.lemi.R
import travel.lemi.adapters.CategoryListAdapter
import travel.lemi.adapters.ProductsListAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.Product
import travel.lemi.models.User
import travel.lemi.util.navigateSafely

class AllProductsFragment: androidx.fragment.app.Fragment(){
    /**
     * Set by the counting loop to the position of the last category it visited, so N distinct
     * categories leave it at N - 1; it stays 0 if nothing is counted and is then passed to
     * CategoryListAdapter.
     */
    var index = 0
    private lateinit var viewOfLayout : View
    private lateinit var mCategoryListAdapterAdapter: CategoryListAdapter
    private var user: User? = null
    /**
     * Lets onTabFirstTime swap in the full product list only once.
     */
    var isFirstTime = true
    /**
     * Holds the network subscription so onDestroy can dispose it.
     */
    private val calls = CompositeDisposable()
    /**
     * Filled with a blank Product followed by the fetched products, so once filled it has at least
     * one entry.
     */
    var business_products = ArrayList<Product>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var token: String


        // Inflating and requesting happen only on the first call; a later call, such as when the
        // view is recreated after navigating back, returns the cached view without reloading.
        if (!this::viewOfLayout.isInitialized) {
            viewOfLayout = inflater.inflate(R.layout.fragment_all_products, container, false)

            val  args = this.arguments ?: Bundle()
            user = AllProductsFragmentArgs.fromBundle(args).user
            AllProductsFragmentArgs.fromBundle(args).isMe

                // Falls back to an empty token when none is stored.
                token = Auth.getToken(context) ?: ""



            val progress = viewOfLayout.findViewById<ProgressBar>(R.id.progressBar);
            progress.visibility = View.VISIBLE

            // Without a user id no request is made and the progress bar stays visible.
            if(user?._id==null)return viewOfLayout




            // Subscribes on the IO scheduler and delivers on the main thread, so both callbacks
            // may touch views; on success the fetched user replaces the argument user for every
            // later step.
            calls.add(
                ApiManager.getUserByUsername(token, username = user?.username ?: "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ body ->
                        user = body

                        val progress = viewOfLayout.findViewById<ProgressBar>(R.id.progressBar);
                        progress.visibility = View.GONE
                        val rl=viewOfLayout.findViewById<RelativeLayout>(R.id.rl_layout)
                        rl.visibility=View.VISIBLE


                        // The leading blank Product keeps sortedList non-empty, so sortedList[0]
                        // and slice(0..0) below stay in range. addAll adds the same object
                        // references, so later categoryName changes on the user's products also
                        // show here.
                        business_products.add(Product())
                        user?.business_products?.let { business_products.addAll(it) }

                            val adapter = ProductsListAdapter(1) { productId, _ ->

                                    navigateSafely(findNavController(),AllProductsFragmentDirections.allProductsToProductDetails(productId))


                            }

                        val products = user?.business_products
                        // Counts products per category in the order categories first appear, e.g.
                        // categories [A, A, B] give {A=2, B=1}.
                        val aCount = products?.groupingBy { it.category }?.eachCount()

                        val counter = AtomicInteger(0)
                        // Writes the i-th distinct category and its count onto the i-th product:
                        // with [A, A, B], product 0 gets A and "2" and product 1 gets B and "1"; a
                        // null category leaves its position untouched.
                        aCount?.forEach { (t, u) ->
                            index = counter.getAndIncrement()
                            if (t != null) {
                                user?.business_products?.get(index)?.categoryName = t
                                user?.business_products?.get(index)?.categoryCount = u.toString();
                            }
                        }

                        mCategoryListAdapterAdapter =
                            CategoryListAdapter(context, index=index,onTabClick = { category, count ->
                                if (category == "All") {
                                        // The "All" tab shows every product, other tabs filter on
                                        // category, and the tab strip then scrolls to the clicked
                                        // count.
                                        user?.business_products?.let { list -> user?.let { u -> adapter.swapData(list, u) } }
                                    }
                                else {

                                        user?.business_products?.filter { it.category == category }
                                            ?.let { list -> user?.let { u -> adapter.swapData(list, u) } }

                                    }


                                    viewOfLayout.findViewById<RecyclerView>(travel.lemi.R.id.rv_category).smoothScrollToPosition(count)
                                },onTabFirstTime = {
                                    // here we should load category on first start app
                                    val loaded = user?.business_products
                                    if (loaded != null && isFirstTime) {
                                        user?.let { u ->
                                            adapter.swapData(loaded, u)
                                            isFirstTime = false
                                        }

                                    }
                                })


                            // create a sorted copy of business_products
                        val sortedList = business_products.sortedWith(compareBy { it.categoryName?.lowercase(Locale.getDefault()) })


                        // Sorting already happened, and compareBy put null names first, so filling
                        // in names below does not reorder sortedList. Products with no
                        // categoryName take the first product's name.
                        val value = (user?.business_products?.firstOrNull())
                        user?.business_products?.let { products ->
                            for (np in products) {

                                // i want to check if category name defines for each product, if not, set it to default value
                                if (np.categoryName == null) {
                                    np.categoryName = value?.categoryName
                                }


                            }
                        }

                        // If every product matches the first product's name, ignoring case, all
                        // are renamed Uncategorized. An empty or null product list also gives
                        // equal counts, but there is nothing to rename.
                        val count1 = user?.business_products?.count {
                            it.categoryName.equals(
                                value?.categoryName,
                                ignoreCase = true
                            )
                        }
                        val count2 = user?.business_products?.size
                        if(count1 == count2) {
                            // set all categories to "Uncategorized"
                            user?.business_products?.forEach { product ->
                                product.categoryName = "Uncategorized"
                            }
                        }









                        val countMM = user?.business_products?.count {
                            it.categoryName.equals(
                                "Uncategorized",
                                ignoreCase = true
                            )
                        }
                        val countCC = user?.business_products?.size
                        if(countMM == countCC) {
                            // keep only the first item of sortedList and pass the total product count

                            val removedValuesValues = sortedList.slice(0..0)
                            // The second argument is the total number of products, not the number
                            // of tab entries.
                            mCategoryListAdapterAdapter.swapData(removedValuesValues,user?.business_products?.size ?: 0)

                        } else{


                            // move 'Uncategorized' to position 1
                            for (i in sortedList.indices) {
                                // Each case-sensitive Uncategorized match is swapped into position
                                // 1, leaving position 0 as it is; the size check keeps index 1 in
                                // range for a one-entry list.
                                if (sortedList[i].categoryName.equals("Uncategorized", ignoreCase = false) && sortedList.size!=1) {
                                    Collections.swap(sortedList, 1, i);

                                }
                            }

                            mCategoryListAdapterAdapter.swapData(sortedList,user?.business_products?.size ?: 0)

                        }


                            // Tabs are laid out horizontally with the category adapter whose data
                            // was just set.
                            viewOfLayout.findViewById<RecyclerView>(R.id.rv_category).apply {
                                layoutManager = LinearLayoutManager(viewOfLayout.context, RecyclerView.HORIZONTAL,false)
                                this.adapter = mCategoryListAdapterAdapter

                            }

                        // i take first value from list( sortedList) and get category name from it
                        // find in user.business_products all products with that category
                        // finally swap data in adapter
                        user?.business_products?.let { products ->
                            user?.let { u ->
                                adapter.swapData(products.filter { it.category == sortedList[0].categoryName  }, u)
                            }
                        }



                        // The product list is vertical and uses the adapter already filtered to
                        // sortedList's first category.
                        viewOfLayout.findViewById<RecyclerView>(R.id.rv_AllProducts).apply {

                            layoutManager = LinearLayoutManager(viewOfLayout.context, RecyclerView.VERTICAL,false)
                            this.adapter = adapter

                        }









                    }, {
                        // On error only the progress bar is hidden; rl_layout is not made visible.
                        val progress = viewOfLayout.findViewById<ProgressBar>(R.id.progressBar);
                        progress.visibility = View.GONE
                    })

            )

        }


        return viewOfLayout
    }

    override fun onDestroy() {
        // Disposes the pending request so its callbacks do not run after the fragment is
        // destroyed, while the cached view lives as long as the fragment.
        calls.clear()
        super.onDestroy()
    }



}
