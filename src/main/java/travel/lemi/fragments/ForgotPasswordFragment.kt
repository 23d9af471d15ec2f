/*
 * Shows a form for requesting a password reset by email and sends the entered address through
 * ApiManager.forgotPassword. The request runs off the main thread. Success swaps the reset layout
 * for the success layout, and failure shows the error in a one-button alert and restores the form.
 * The resend button navigates to this same screen with the current email, and the new instance
 * pre-fills it from its arguments. The pending request is held in a CompositeDisposable that
 * onDestroy clears.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_forgot_password.view.*

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.isConnected
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely

/**
 * calls ApiManager::forgotPassword(String).
 */
class ForgotPasswordFragment : Fragment() {

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    /**
     * Assigned in onCreateView; forgot(), the request callbacks and the click handlers all read
     * it, so none of them may run before onCreateView.
     */
    private lateinit var viewOfLayout: View

    /**
     * Holds the reset request's subscription so onDestroy can dispose it.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        // A missing arguments bundle is read as an empty one, giving a null email, so the field
        // stays blank.
        val args = ForgotPasswordFragmentArgs.fromBundle(arguments ?: Bundle())
        args.email?.let { viewOfLayout.email.setText(it) }
        viewOfLayout.resetButton.setOnClickListener { forgot() }
        // Opens a fresh copy of this screen with the reset layout showing, and carries the trimmed
        // email over so the new instance pre-fills it.
        viewOfLayout.btn_resend.setOnClickListener {
            findNavController().navigateSafely(
                ForgotPasswordFragmentDirections.forgotPasswordToForgotPassword(
                    viewOfLayout.email.text.toString().trim()
                )
            )
        }
        return viewOfLayout
    }

    private fun forgot() {
        // Checked before the email, so an offline user gets a toast and never sees the empty-email
        // dialog.
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }

        val email = viewOfLayout.email.text.toString().trim()
        if (email.isEmpty()) {
            showError(getString(R.string.please_enter_your_email))
            return
        }

        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        // Blocks a second request while one is pending; only the error path enables it again.
        viewOfLayout.resetButton.isEnabled = false

        // Network work runs on the io scheduler, and results come back on the main thread because
        // both callbacks change views.
        calls.add(ApiManager.forgotPassword(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewOfLayout.loadingSpinner.visibility = View.GONE
                viewOfLayout.layout_reset.visibility = View.GONE
                viewOfLayout.layout_success.visibility = View.VISIBLE
                hideKeyboard(viewOfLayout)
            }, { e ->
                showError(e.message)
                viewOfLayout.loadingSpinner.visibility = View.GONE
                viewOfLayout.resetButton.isEnabled = true
                viewOfLayout.layout_reset.visibility = View.VISIBLE
                viewOfLayout.layout_success.visibility = View.GONE
            }))
    }

    override fun onDestroy() {
        // Disposing the subscription stops its callbacks from touching views after the fragment is
        // gone.
        calls.clear()
        super.onDestroy()
    }

    private fun showError(message: String?) {
        // A null error message becomes an empty title, and the OK button's handler does nothing
        // beyond closing.
        val dialog = OneButtonAlert.newInstance(
            title = message ?: "",
            button1 = "OK",
            handleClick1 = {  })
        dialog.show(childFragmentManager, FRAGMENT_DIALOG)
    }

}
