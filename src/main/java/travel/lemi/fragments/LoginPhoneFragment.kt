/*
 * Drives a phone-and-password sign-in screen: it inflates the form, wires its buttons, checks the
 * inputs and sends the credentials through ApiManager on an RxJava chain. A flag and the disabled
 * login button keep a second request from starting while one is pending. A failure restores both;
 * a success stores the token and user and relaunches the hosting activity. The country code picker
 * is bound to the phone field, so the forgot-password route and the login call both read the
 * number from the picker, split into country code and national part. Pending requests live in one
 * CompositeDisposable that is cleared along with the view.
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
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.User
import travel.lemi.util.FeatureFlagManager
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class LoginPhoneFragment : Fragment() {

    /**
     * Set in onCreateView; every helper reads its views through it, so none of them may run before
     * the layout is inflated.
     */
    private lateinit var viewOfLayout : View
    /**
     * Holds the in-flight login request so it can be disposed when the view goes away.
     */
    private val calls = CompositeDisposable()
    /**
     * True from the moment a request is sent until it fails; doLogin returns early while it is
     * set, so repeated taps cannot send duplicate logins.
     */
    private var isLogInInvoked = false

    companion object {
        private const val LOGIN_PHONE_FRAGMENT_TAG = "LoginPhoneFragment"
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewOfLayout = inflater.inflate(travel.lemi.R.layout.fragment_login_phone, container, false)
        // Cleared here because the fragment instance can outlive its view, and a new view must
        // start with login allowed.
        isLogInInvoked = false
        viewOfLayout.findViewById<TextView>(travel.lemi.R.id.registerButton).setOnClickListener { goRegister() }
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).setOnClickListener { doLogin() }
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.forgotButton).setOnClickListener { forgot() }

        // setup validation
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).setOnClickListener {
            // This listener replaces the one set above, so a tap hides the keyboard and logs in
            // only when validation passes.
            hideKeyboard(viewOfLayout)
            if (validation()) doLogin()
        }

        val ccp = viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp)
        // Binding the field lets the picker judge validity and build fullNumber from the selected
        // country plus the typed digits.
        ccp.registerCarrierNumberEditText(viewOfLayout.findViewById<EditText>(travel.lemi.R.id.phone))

        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be MainActivity; any other activity makes this cast throw.
        val activity = activity as MainActivity
        activity.setSelectedTabPosition(1)
    }

    override fun onDestroyView() {
        // clear disposes the pending login so its callbacks never reach the destroyed view, and it
        // leaves the container usable if a new view is created.
        calls.clear()
        super.onDestroyView()
    }

    /** Validate Inputs **/
    private fun validation(): Boolean {
        // phone
        val phone = viewOfLayout.findViewById<EditText>(travel.lemi.R.id.phone).text
        if (phone.trim().isEmpty()) {
            showError(getString(travel.lemi.R.string.phone_required))
            return false
        }

        // check valid phone
        if (!viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp).isValidFullNumber) {
            showError(getString(travel.lemi.R.string.valid_phone_number))
            return false
        }

        // validation successful
        return true
    }

    /** Forgot Password **/
    private fun forgot() {
        val phoneCountry = viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp).selectedCountryCode
        // Strips the country code from the front of the full number, e.g. code "44" and full
        // number "447911123456" give "7911123456".
        val phone = viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp).fullNumber.replaceFirst(phoneCountry, "")

        val action = LoginPhoneFragmentDirections.loginPhoneToForgotPhonePassword(phoneCountry, phone)
        navigateSafely(findNavController(), action)
    }

    /** Login **/
    private fun doLogin() {

        // Drops taps while a request is outstanding.
        if (isLogInInvoked) return

        // Check internet connection
        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(travel.lemi.R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val phoneCountry = viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp).selectedCountryCode
        val phone = viewOfLayout.findViewById<CountryCodePicker>(travel.lemi.R.id.ccp).fullNumber.replaceFirst(phoneCountry, "")
        val password = viewOfLayout.findViewById<TextInputEditText>(travel.lemi.R.id.password).text.toString()

        // Check if the password is empty
        if (password.isEmpty()) {
            showError(getString(travel.lemi.R.string.password_required))
            return
        }

        FindsAnalytics.logEvent("login")

        // Set before subscribing so that taps during the network call are ignored.
        isLogInInvoked = true
        processLoginBtn()
        calls.add(
            ApiManager.loginPhone(phoneCountry, phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread because of observeOn; feature flags are requested
                    // with the new token before the screen is left.
                    FeatureFlagManager.requestFeatureFlags(it.token, context)
                    goToMainActivity(it.user, it.token, it.analytics) },
                    {
                        resetLoginBtn()
                        // Showing a dialog after the state is saved would throw, so in that case
                        // the error is silently dropped, though the flag is still reset.
                        if (!childFragmentManager.isStateSaved) {
                            showError(it.message)
                        }
                        isLogInInvoked = false
                    }
                )
        )
    }

    /** Reset/Process login btn **/
    private fun processLoginBtn() {
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).isEnabled = false
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).alpha = 0.6f
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).text = getString(travel.lemi.R.string.lbl_logging_in)
    }

    private fun resetLoginBtn() {
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).isEnabled = true
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).alpha = 1f
        viewOfLayout.findViewById<Button>(travel.lemi.R.id.loginButton).text = getString(travel.lemi.R.string.login)
    }

    /** Login Successful, Save user and go to Main Activity **/
    private fun goToMainActivity(user: User, token: String, analytics: Map<String,Int>?) {
        // If the fragment is already detached, context is null and nothing is saved or launched.
        context?.let {
            // Save token and user info
            Auth.setTokenUser(it, token, user)

            // Save analytics to local
            FindsAnalytics.loginWithExistingAnalytics(analytics)

            // Finish current Activity and go to Main Activity
            val intent = activity?.intent!!
            // Reuses the hosting activity's own launching intent: finishing the activity and then
            // starting that intent rebuilds it with the saved login in place.
            activity?.finish()
            startActivity(intent)
        }
    }

    /** Display Error Message **/
    private fun showError(message: String?) {
        // A null error message shows as an empty alert body, and the button's action does nothing
        // beyond closing the alert.
        OneButtonAlert.newInstance(message ?: "", "OK") { }.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    /** Register **/
    private fun goRegister() {
        val action = LoginPhoneFragmentDirections.loginPhoneToRegister()
        try {
            // A navigation failure is caught and logged, so the user stays on this screen instead
            // of the app crashing.
            navigateSafely(findNavController(), action)
        } catch (e: Exception) {
            Log.e(LOGIN_PHONE_FRAGMENT_TAG, e.message ?: "Unknown error")
        }
    }
}
