/*
 * Shows a screen that takes an email, asks the API to preregister it and, on success, moves on to
 * the credentials step with that email. The continue button runs preregister, which checks the
 * trimmed field and connectivity, disables the button and adds an Rx subscription to calls. The
 * result comes back on the main thread, re-enables the button, and then either navigates through
 * continueToCompleteProfile or shows an alert through showError. The login link navigates to the
 * login screen and only logs any exception. onDestroyView clears calls, so a reply that comes
 * after the view is gone is dropped.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class RegisterEmailFragment : Fragment() {
    
    companion object {
        private const val REGISTER_EMAIL_FRAGMENT_TAG = "RegisterEmailFragment"
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
    
    /**
     * Set in onCreateView and read later by preregister and continueToCompleteProfile; reading it
     * before onCreateView has run throws.
     */
    private lateinit var viewOfLayout: View
    /**
     * Holds the in-flight request. It is cleared in onDestroyView so results stop arriving after the
     * view is gone. clear() keeps the container reusable, unlike dispose().
     */
    private val calls = CompositeDisposable()
    
    override fun onDestroyView() {
        calls.clear()
        super.onDestroyView()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register_email, container, false)
        viewOfLayout = view
        
        // Continue button
        view.findViewById<Button>(R.id.continueButton).setOnClickListener {
            FindsAnalytics.logEvent("granular_register_email_press_continue")
            preregister()
        }
        
        // Login button
        viewOfLayout.findViewById<TextView>(R.id.loginButton).setOnClickListener {
            FindsAnalytics.logEvent("granular_register_email_press_login")
            try {
                navigateSafely(findNavController(), RegisterEmailFragmentDirections.registerEmailToLogin())
            } catch (ex: Exception) {
                Log.e(REGISTER_EMAIL_FRAGMENT_TAG, ex.message ?: "Unknown error")
            }
        }
        
        return viewOfLayout
    }
    
    /**
     * Marks tab 0 as selected in the host; the cast throws if the hosting activity is not a
     * MainActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setSelectedTabPosition(0)
    }
    
    private fun preregister() {
        // Because of the trim, a field holding only spaces counts as empty: "   " becomes "" and
        // fails the check below.
        val email = viewOfLayout.findViewById<EditText>(R.id.email).text.toString().trim()
        
        if (email.isEmpty()) {
            FindsAnalytics.logEvent("granular_register_email_error_email_empty")
            showError(getString(R.string.must_provide_email))
            return
        }
        
        // When offline, no request is sent and the button stays enabled, so the user can simply
        // press it again.
        if (!isConnected(requireContext())) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        
        // Disabling the button stops a second request while this one is in flight; both callbacks
        // below enable it again.
        view!!.findViewById<Button>(R.id.continueButton).isEnabled = false
        
        // The request runs on an IO thread and its callbacks on the main thread, because they
        // touch views and navigate.
        calls.add(ApiManager.preregister(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                view!!.findViewById<Button>(R.id.continueButton).isEnabled = true
                
                // A reply with success false shows a fixed "Unknown error" text; no detail from
                // the response is shown.
                if (response.success) {
                    FindsAnalytics.logEvent("granular_register_email_success")
                    continueToCompleteProfile()
                } else {
                    FindsAnalytics.logEvent("granular_register_email_error_unknown")
                    showError("Unknown error")
                }
            }, { error ->
                showError(error.message)
                FindsAnalytics.logEvent("granular_register_email_error", mapOf("error" to (error.message ?: "")))
                view!!.findViewById<Button>(R.id.continueButton).isEnabled = true
            }))
    }
    
    /**
     * Runs from the success callback of preregister, so if the field was edited while the request
     * was running, the edited text is what gets passed on.
     */
    private fun continueToCompleteProfile() {
        // Read from the field again and trimmed, matching the value sent to
        // preregister.
        val email = viewOfLayout.findViewById<EditText>(R.id.email).text.toString().trim()
        // Phone country and number are not known yet at this step
        navigateSafely(findNavController(), RegisterEmailFragmentDirections.registerEmailToRegisterCredentials(null, null, email))
    }
    
    /**
     * A null message shows an alert with empty text instead of failing; the empty lambda adds no
     * action when the button is pressed.
     */
    private fun showError(message: String?) {
        OneButtonAlert.newInstance(message ?: "", "OK") {}.show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
