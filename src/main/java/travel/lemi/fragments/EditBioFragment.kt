/*
 * Lets the signed-in user edit their bio. On view creation the field is filled from
 * Auth.userPersonal, and business users get a different hint and activity title. The save menu
 * item sends the field's text through ApiManager.changeBio, showing a spinner in place of the
 * field until the request ends. On success the returned user goes to Auth and the screen navigates
 * up; on error the field comes back. Every request joins calls, which onDestroy clears.
 */
package travel.lemi.fragments

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.User
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.hideKeyboard

class EditBioFragment : Fragment() {
    /**
     * Set in onCreateView. The menu callbacks read it, which is safe because the menu only exists
     * after onCreateView has called setHasOptionsMenu.
     */
    private lateinit var viewOfLayout: View

    /**
     * Holds each save subscription so onDestroy can dispose any that are still running.
     */
    private val calls = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        viewOfLayout = inflater.inflate(R.layout.fragment_edit_bio, container, false)
        // Without this the fragment's onCreateOptionsMenu is never called and no save item
        // appears.
        setHasOptionsMenu(true)

        // When this is null the field stays empty and the default hint and title remain.
        val user = Auth.userPersonal(this.context)

        if(user != null) {

            // A null bio gives setText(null), which shows empty text.
            viewOfLayout.findViewById<EditText>(R.id.bio).setText(user.bio?.trim())

            if (user.isBusiness) {
                // The cast below requires the host activity to implement MainActivityListener;
                // otherwise it throws ClassCastException.
                viewOfLayout.findViewById<EditText>(R.id.bio).hint = getString(R.string.about_us)
                (activity as MainActivityListener).updateTitle(getString(R.string.edit_about_us))

            }
        }

        // Fires every time the view is created, including when it is recreated, not only on first
        // open.
        FindsAnalytics.logEvent("add_profile_description")

        return viewOfLayout
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {

            // With no token nothing is sent, but the item is still reported as handled.
            val token = Auth.getToken(this@EditBioFragment.context)

            if (token != null) {
                // Hides the field during the request; the error branch reverses both changes.
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                viewOfLayout.findViewById<EditText>(R.id.bio).visibility = View.GONE

                hideKeyboard(viewOfLayout)

                // Reads the text at tap time. Work runs on the io scheduler and callbacks return
                // to the main thread, so they can touch views.
                val call = ApiManager.changeBio(
                    token,
                    viewOfLayout.findViewById<EditText>(R.id.bio).text.toString()
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ user: User ->
                        println(user.name)

                        // requireContext throws if the fragment has already detached when the
                        // response arrives.
                        Auth.updateUserBasedOnUniversal(requireContext(), user)

                        findNavController().navigateUp()

                    }, {
                        // The field was only hidden, so the typed text is still there for a retry.
                        ExceptionUtil.handleError(it)
                        println(it.message)
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility =
                            View.GONE
                        viewOfLayout.findViewById<EditText>(R.id.bio).visibility = View.VISIBLE
                    })
                this.calls.add(call)
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing here means neither callback runs after the fragment is destroyed.
        calls.clear()
        super.onDestroy()
    }

}
