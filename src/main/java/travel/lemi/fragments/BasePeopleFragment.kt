/*
 * Base for screens that list users in a RecyclerView through a shared UsersAdapter. A subclass
 * supplies its layout through getLayout, which must contain a RecyclerView with id rv. It loads
 * users in getData and passes the results to renderUsers. Taps on an avatar, a row or the follow
 * button go to overridable hooks that do nothing by default. Subscriptions added to calls are
 * cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import travel.lemi.R
import travel.lemi.adapters.UsersAdapter
import travel.lemi.models.User

open class BasePeopleFragment : Fragment() {

    protected lateinit var viewOfLayout: View
    protected val calls = CompositeDisposable()
    /**
     * The adapter lives as long as the fragment and is attached again to each new RecyclerView
     * that onCreateView inflates; the follow-button callback drops its argument.
     */
    protected val mAdapter =
        UsersAdapter(onTapAvatar = {
            onTapAvatar(it)
        }, onTapUser = {
            gotoUser(it)
        }, onTapFollowButton = {
            onTapFollowUser()
        })

    @LayoutRes
    protected open fun getLayout(): Int = 0

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayout(), container, false)
        viewOfLayout = view
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        viewOfLayout.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // getData runs after the adapter is attached, so an override can call renderUsers straight
        // away.
        getData()
        return viewOfLayout
    }

    protected open fun getData() {

    }

    protected open fun onTapFollowUser() {

    }

    protected open fun onTapAvatar(user: User) {
    }

    protected open fun gotoUser(user: User) {
    }

    protected fun renderUsers(users: List<User>, fromChat: Boolean? = false, header: User? = null) {
        // listOfNotNull drops a missing header: header h with users [a, b] gives [h, a, b], and a
        // null header gives [a, b].
        mAdapter.swapData(listOfNotNull(header) + users, fromChat, null, true)
    }
}
