/*
 * Lets the user submit a new email address. The field is prefilled from the stored personal user.
 * Tapping the toolbar save item sends the text to the API on an IO thread and handles the result
 * on the main thread. On success it stores the returned user and navigates back; on failure it
 * restores the field and shows a one-button alert. Pending requests are held in a
 * CompositeDisposable that is cleared when the fragment is destroyed.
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

import kotlinx.android.synthetic.main.fragment_edit_email.view.*

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.hideKeyboard
import travel.lemi.util.OneButtonAlert

class EditEmailFragment : Fragment() {

    private lateinit var viewOfLayout : View
    /**
     * Collects in-flight API subscriptions so onDestroy can dispose of them together.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_email, container, false)
        // Needed so onCreateOptionsMenu is called and the save item appears in the toolbar.
        setHasOptionsMenu(true)

        // If no personal user is stored, the field keeps its layout default; a stored user with a
        // null email gives an empty field.
        Auth.userPersonal(context)?.let {
            viewOfLayout.newEmail.setText(it.email ?: "")
        }

        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            val token = Auth.getToken(context)
            // With no token nothing is sent and the views stay as they are, yet the click is still
            // reported as handled below.
            token?.let {
                // The spinner replaces the input while the request runs; the error branch swaps
                // them back.
                viewOfLayout.emailLoadingSpinner.visibility = View.VISIBLE
                viewOfLayout.newEmail.visibility = View.GONE
                viewOfLayout.hideKeyboard()

                calls.add(ApiManager.changeUserEmail(
                        token,
                        viewOfLayout.newEmail.text.toString()
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ user ->

                            println(user.email)
                            // The returned user is saved before navigating up, so the previous
                            // screen can read the new email.
                            Auth.updateUserBasedOnUniversal(requireContext(), user)
                            findNavController().navigateUp()

                        }, {
                            println(it.message)
                            viewOfLayout.emailLoadingSpinner.visibility = View.GONE
                            viewOfLayout.newEmail.visibility = View.VISIBLE
                            // Falls back to the generic invalid-email text when the error carries
                            // no message.
                            val errorMsg = it.message ?: getString(R.string.invalid_email)
                            showErrorMessage(errorMsg)
                        }))

            }

                    // Returns true for the save item whether or not a request was started.
                    return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showErrorMessage(errorMsg : String) {
        val alert = OneButtonAlert.newInstance(errorMsg, getString(R.string.ok))
        // Shown through childFragmentManager under a fixed tag.
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    override fun onDestroy() {
        // Disposes of pending requests so their callbacks no longer run against this fragment.
        calls.clear()
        super.onDestroy()
    }


}
