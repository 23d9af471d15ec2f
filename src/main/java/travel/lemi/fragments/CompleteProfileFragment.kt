/*
 * Collects a display name, a pronoun choice and an optional birthday to finish creating an account
 * whose credentials and contact details arrive as navigation arguments. The birthday is mirrored
 * into MainActivity's completeProfileViewModel, so it is restored whenever the view is rebuilt.
 * Pressing complete validates the name, then registers by email when an email argument exists and
 * by phone otherwise, running the request on the io scheduler and handling the result on the main
 * thread. Success stores the token and user and moves on to location access, failure shows an
 * alert, and pending requests are disposed in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.App
import travel.lemi.GlobalNavigationDirections
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.util.FeatureFlagManager
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.getDay
import travel.lemi.util.getMonth
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely
import travel.lemi.util.showMonthDayPicker

class CompleteProfileFragment : Fragment() {

    /**
     * Credential and contact fields are filled once from navigation arguments in onCreate, so they
     * stay fixed for the fragment's lifetime.
     */
    private var username: String? = null
    private var password: String? = null
    private var phoneCountry: String? = null
    private var phoneNumber: String? = null
    private var email: String? = null
    /**
     * Birthday is one-based month and day-of-month, set from the picker or restored from the view
     * model, and null until chosen.
     */
    private var birthdayDay: Int? = null
    private var birthdayMonth: Int? = null
    /**
     * Holds the in-flight registration subscription so onDestroy can dispose it before its
     * callbacks touch views or navigate.
     */
    private val calls = CompositeDisposable()
    /**
     * Assigned in onCreateView, and tryRegister plus the request callbacks read it, so they must
     * not run before the view exists.
     */
    private lateinit var viewOfLayout: View

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An absent arguments bundle is replaced by an empty one so fromBundle always receives a
        // non-null bundle.
        val arguments = arguments ?: Bundle()
        phoneCountry = CompleteProfileFragmentArgs.fromBundle(arguments).phoneCountry
        phoneNumber = CompleteProfileFragmentArgs.fromBundle(arguments).phoneNumber
        email = CompleteProfileFragmentArgs.fromBundle(arguments).email
        username = CompleteProfileFragmentArgs.fromBundle(arguments).username
        password = CompleteProfileFragmentArgs.fromBundle(arguments).password
    }

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_complete_profile, container, false)

        // Casts the host to MainActivity, so hosting this fragment elsewhere throws. Reading the
        // shared view model lets a birthday picked earlier survive leaving for the terms or
        // privacy screens and coming back.
        if ((activity as MainActivity).completeProfileViewModel.hasBirthday()) {
            birthdayDay = (activity as MainActivity).completeProfileViewModel.birthdayDay.value
            birthdayMonth = (activity as MainActivity).completeProfileViewModel.birthdayMonth.value
            viewOfLayout.findViewById<TextView>(R.id.tv_month).text = getMonth(null, birthdayMonth, birthdayDay)
            viewOfLayout.findViewById<TextView>(R.id.tv_day).text = getDay(null, birthdayMonth, birthdayDay)
        }

        viewOfLayout.findViewById<Button>(R.id.completeButton).setOnClickListener {
            tryRegister()
        }

        // Returning true makes the root view consume the touch after hiding the keyboard.
        viewOfLayout.setOnTouchListener { view, _ ->
            hideKeyboard(view)
            true
        }

        viewOfLayout.findViewById<LinearLayout>(R.id.ll_birthday).setOnClickListener {

            context?.let { ctx ->
                showMonthDayPicker(
                    ctx,
                    birthdayMonth,
                    birthdayDay
                ) { _, year, monthOfYear, dayOfMonth ->

                    // The picker reports zero-based months
                    birthdayDay = dayOfMonth
                    // For example, choosing March gives monthOfYear 2, stored as 3, which matches
                    // what the view model and the register call expect.
                    birthdayMonth = monthOfYear + 1

                    (activity as MainActivity).completeProfileViewModel.setBirthDay(birthdayMonth, birthdayDay)

                    // Labels here use the picker's year, while the restore path in onCreateView
                    // passes null because only month and day are kept.
                    viewOfLayout.findViewById<TextView>(R.id.tv_month).text =
                            getMonth(year, monthOfYear + 1, dayOfMonth)
                    viewOfLayout.findViewById<TextView>(R.id.tv_day).text =
                            getDay(year, monthOfYear + 1, dayOfMonth)
                }.show()
            }
        }

        viewOfLayout.findViewById<TextView>(R.id.disclaimerLink1).setOnClickListener {
            findNavController().navigateSafely(GlobalNavigationDirections.globalTerms())
        }

        viewOfLayout.findViewById<TextView>(R.id.disclaimerLink2).setOnClickListener {
            findNavController().navigateSafely(GlobalNavigationDirections.globalPrivacy())
        }

        return viewOfLayout
    }

    private fun tryRegister() {
        try {
            // The empty-name check runs before the button is disabled, so the user can fix the
            // name and press again.
            val name = viewOfLayout.findViewById<EditText>(R.id.name).text.toString().trim()
            if (name.isEmpty()) {
                showError(getString(R.string.please_enter_name))
                return
            }

            FindsAnalytics.logEvent("granular_complete_profile_press_register")
            // Disabling blocks duplicate submissions, and only the error callbacks re-enable it
            // because success navigates away.
            requireView().findViewById<Button>(R.id.completeButton).isEnabled = false

            // Missing username or password is sent as an empty string instead of failing here.
            val username = this@CompleteProfileFragment.username ?: ""
            val password = this@CompleteProfileFragment.password ?: ""
            // Spinner position 0 is neutral, 1 female, anything else male
            val gender = when (viewOfLayout.findViewById<Spinner>(R.id.pronouns).selectedItemPosition) { 0 -> "n"; 1 -> "f"; else -> "m" }
            // An unset birthday is sent as month 0 and day 0.
            val month = birthdayMonth ?: 0
            val day = birthdayDay ?: 0

            // The presence of an email alone picks the path, so a null email always goes to phone
            // registration even if the phone fields are null.
            if (email != null) {
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                val email = email ?: ""
                FindsAnalytics.logEvent("register")
                calls.add(
                    ApiManager.registerUserWithEmail(email, name, username, password, App.vendingTag, gender, month, day)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result: ApiResultModels.LoginResult ->
                            FeatureFlagManager.requestFeatureFlags(result.token, context)
                            (activity as MainActivity).completeProfileViewModel.clear()
                            // Before persisting, the new token fetches feature flags and the view
                            // model is cleared so a later sign-up starts without this birthday.
                            FindsAnalytics.logEvent("granular_complete_profile_success")
                            // The token and user are stored before navigating, so the next screen
                            // runs with the user signed in.
                            Auth.setTokenUser(requireContext(), result.token, result.user)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            findNavController().navigateSafely(CompleteProfileFragmentDirections.completeProfileToLocationAccess())
                        }, { error ->
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            // A null error message is logged as an empty string.
                            FindsAnalytics.logEvent("granular_complete_profile_error", mapOf("message" to (error.message ?: "")))
                            showError(error.message)
                            viewOfLayout.findViewById<Button>(R.id.completeButton).isEnabled = true
                        })
                )
            } else {
                viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                val phoneCountry = phoneCountry ?: ""
                val phoneNumber = phoneNumber ?: ""
                FindsAnalytics.logEvent("register")
                calls.add(
                    ApiManager.registerUserWithPhone(phoneCountry, phoneNumber, name, username, password, App.vendingTag, gender, month, day)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result: ApiResultModels.LoginResult ->
                            FeatureFlagManager.requestFeatureFlags(result.token, context)
                            (activity as MainActivity).completeProfileViewModel.clear()
                            FindsAnalytics.logEvent("granular_complete_profile_success")
                            Auth.setTokenUser(requireContext(), result.token, result.user)
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            findNavController().navigateSafely(CompleteProfileFragmentDirections.completeProfileToLocationAccess())
                        }, { error ->
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            FindsAnalytics.logEvent("granular_complete_profile_error", mapOf("message" to (error.message ?: "")))
                            showError(error.message)
                            viewOfLayout.findViewById<Button>(R.id.completeButton).isEnabled = true
                        })
                )
            }
        } catch (e: Exception) {
            // Only synchronous failures reach this catch, such as a failed view lookup or host
            // cast, because request errors go to the subscribe error callbacks.
            showError(getString(R.string.error))
        }
    }

    private fun showError(error: String?) {
        // A null message becomes empty alert text, and the button's action is empty, so pressing
        // it only closes the alert.
        val dialog = OneButtonAlert.newInstance(error ?: "", "OK"){}
        dialog.show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
