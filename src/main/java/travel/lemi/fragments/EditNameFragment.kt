/*
 * Lets the user edit their display name. The field is prefilled from the stored personal user, and
 * the menu's save action sends the trimmed text with the stored token through
 * ApiManager.changeName on an IO thread, handling the result on the main thread. On success the
 * returned user is written back through Auth and the screen navigates up. On failure the spinner
 * is hidden and the field shown again. Pending requests are held in one CompositeDisposable that
 * is cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_edit_name.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.hideKeyboard

class EditNameFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private val calls = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_name, container, false)
        // Without this call onCreateOptionsMenu is never invoked, so the save action would not
        // appear.
        setHasOptionsMenu(true)

        val user = Auth.userPersonal(context)
        if (user != null) {
            viewOfLayout.name.setText(user.name)
        }

        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.save) {
            val token = Auth.getToken(context)
            // With no token nothing is sent, yet the save tap is still reported as handled below.
            if (token != null) {
                // The field is hidden while the request runs; only the error path restores it,
                // since success leaves the screen.
                viewOfLayout.loadingSpinner.visibility = View.VISIBLE
                viewOfLayout.name.visibility = View.GONE

                hideKeyboard(viewOfLayout)
                calls.add(ApiManager
                        .changeName(
                                token, viewOfLayout.name.text.toString().trim()
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { user ->
                                    println(user.name)

                                    // The stored user is refreshed before navigating up, so the
                                    // previous screen reads the new name.
                                    Auth.updateUserBasedOnUniversal(requireContext(), user)

                                    findNavController().navigateUp()
                                },
                                {
                                    ExceptionUtil.handleError(it)
                                    println(it.message)

                                    viewOfLayout.loadingSpinner.visibility = View.GONE
                                    viewOfLayout.name.visibility = View.VISIBLE
                                }
                        )
                )
            }
            return true
        }
        // Items other than save fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // clear disposes every pending request but leaves the container usable, so no callback
        // touches the destroyed view.
        calls.clear()
        super.onDestroy()
    }

}
