/*
 * Logs a user in with email and password and, on success, stores the token and user and relaunches
 * the hosting activity. A login tap validates the input and checks connectivity. It then runs the
 * ApiManager call on the io scheduler, shows a spinner, and handles the result on the main thread.
 * Pending calls sit in a CompositeDisposable that is cleared in onDestroy. Other buttons open
 * forgot-password, prefilled with the trimmed email, and registration.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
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

class LoginEmailFragment : Fragment() {
    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    private val calls = CompositeDisposable()
    private lateinit var viewOfLayout: View

    /**
     * Blocks duplicate login requests. It is set just before the request and reset only on error,
     * so after a success further taps are ignored.
     */
    private var isLogInInvoked: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_login_email, container, false)
        // Reset on every view creation, so a recreated view accepts taps again even if a previous
        // view left the flag set.
        isLogInInvoked = false
        viewOfLayout.findViewById<Button>(R.id.forgotButton).setOnClickListener {
            findNavController().navigateSafely(
                LoginEmailFragmentDirections.loginEmailToForgotPassword(
                    viewOfLayout.findViewById<EditText>(R.id.email).text.toString().trim()
                )
            )
        }
        viewOfLayout.findViewById<Button>(R.id.loginButton).setOnClickListener {
            hideKeyboard(it)
            // The username is sent untrimmed, unlike the email handed to forgot password.
            val username = viewOfLayout.findViewById<EditText>(R.id.email).text.toString()
            val password = viewOfLayout.findViewById<TextInputEditText>(R.id.password).text.toString()
            if (username.isNotEmpty() && password.isNotEmpty()) {
                // Checked after the empty-field test, so empty input still shows the
                // required-fields alert even while a request is pending.
                if (isLogInInvoked) {
                    return@setOnClickListener
                }
                val context = requireContext()
                if (!context.isConnected) {
                    Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }

                isLogInInvoked = true
                FindsAnalytics.logEvent("login")
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                calls.add(ApiManager
                    .loginEmail(username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        FeatureFlagManager.requestFeatureFlags(it.token, this@LoginEmailFragment.context)
                        goToMainActivity(it.user, it.token, it.analytics)
                    }, {
                        // A dialog shown after state is saved would throw when its transaction
                        // commits, so the alert is skipped then, while the flag and spinner are
                        // still reset.
                        if (!childFragmentManager.isStateSaved) {
                            showError(it.message)
                        }
                        isLogInInvoked = false
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    }))
            } else {
                showError(getString(R.string.email_password_required))
            }
        }
        viewOfLayout.findViewById<TextView>(R.id.registerButton).setOnClickListener{
            goRegister()
        }
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setSelectedTabPosition(0)
    }

    private fun goRegister() {
        findNavController().navigateSafely(
            LoginEmailFragmentDirections.loginEmailToRegister()
        )
    }

    override fun onDestroy() {
        // Clearing disposes any in-flight login, so its callbacks never run on a destroyed
        // fragment, and clear leaves the container reusable.
        calls.clear()
        super.onDestroy()
    }


    private fun goToMainActivity(user: User, token: String, analytics: Map<String, Int>?) {
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE

        context?.let {
            Auth.setTokenUser(it, token, user)
            FindsAnalytics.loginWithExistingAnalytics(analytics)

            // launch main activity and finish this one
            val intent = activity?.intent!!
            activity?.finish()
            startActivity(intent)
        }
    }

    private fun showError(message: String?) {
        // show OneButtonAlert
        OneButtonAlert.newInstance(message ?: getString(R.string.something_wrong), "OK"){ /*Do Nothing*/ }
            .show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
