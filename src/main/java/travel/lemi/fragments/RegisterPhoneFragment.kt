/*
 * Registers a user by phone number: the country picker and phone field are checked, the user
 * confirms the number in a dialog, and an OTP request is sent unless five have already been made
 * in the last day. Stored verify timestamps from Auth are loaded when the view is created, pruned
 * and added to on each confirmation, and saved back. verifyPhone sends the request on an IO thread
 * and, on success, continueToPIN passes the country code and national number to the PIN screen.
 * The inflated view is held in viewOfLayout for the later calls, and the request subscription is
 * kept in calls until onDestroy.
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

import com.hbb20.CountryCodePicker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class RegisterPhoneFragment : Fragment() {
    /**
     * Set in onCreateView; verifyPhone, continueToPIN and every click handler read it, so none may
     * run before inflation.
     */
    private lateinit var viewOfLayout: View

    /**
     * Holds the OTP request subscription so onDestroy can dispose it.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_register_phone, container, false)

        viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).setOnCountryChangeListener {
            FindsAnalytics.logEvent("granular_register_phone_change_country")
        }

        // Read once per view creation; the confirm callback reassigns this captured variable, so
        // later presses on the same view see the list as pruned and extended by earlier ones.
        var timestampList = Auth.getVerifyTimestamps(requireContext()).toMutableList()
        viewOfLayout.findViewById<Button>(R.id.continueButton).setOnClickListener {
            FindsAnalytics.logEvent("granular_register_phone_press_continue")
            hideKeyboard(viewOfLayout)
            viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryEnglishName.let {
                val analyticLogData = mapOf(
                        "country" to viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode,
                        "phone" to viewOfLayout.findViewById<EditText>(R.id.phone).text.toString()
                )
                // Branches are tried in order: a blank field fails first, then an invalid number
                // for the selected country, and only a valid number opens the confirmation dialog.
                when {
                    viewOfLayout.findViewById<EditText>(R.id.phone).text.isBlank() -> {
                        FindsAnalytics.logEvent("granular_register_phone_error_invalid_phone", analyticLogData)
                        showError(getString(R.string.phone_required_blank))
                    }
                    // This check reflects the typed digits only because the phone field is
                    // registered with the picker further down.
                    !viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).isValidFullNumber -> {
                        FindsAnalytics.logEvent("granular_register_phone_error_invalid_phone", analyticLogData)
                        showError(getString(R.string.phone_required_invalid, viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryEnglishName))
                    }
                    else -> {
                        TwoButtonAlert.newInstance(
                                getString(R.string.phone_number_confirmation),
                                getString(R.string.sms_to) + viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).formattedFullNumber,
                                getString(R.string.confirm),
                                {
                                    FindsAnalytics.logEvent("granular_register_phone_press_alert_ok")
                                    // Keeps only timestamps from the last 86,400,000 ms (24
                                    // hours). For example, with five stored times of which two are
                                    // older than a day, three remain, the request goes ahead and a
                                    // fourth time is added.
                                    timestampList = timestampList.filter {
                                        it > System.currentTimeMillis() - 86_400_000
                                    }.toMutableList()
                                    // At five or more requests in the window, no OTP is sent and
                                    // no timestamp is added.
                                    if (timestampList.size >= 5) {
                                        showError(getString(R.string.you_have_exceeded_the_number))
                                    } else {
                                        verifyPhone()
                                        // Recorded as soon as verifyPhone returns, so an offline
                                        // early return or a failed request still counts toward the
                                        // limit.
                                        timestampList.add(System.currentTimeMillis())
                                    }
                                    // Saved on both branches, so the pruned list is stored even
                                    // when the request is blocked.
                                    Auth.setVerifyTimestamps(requireContext(), timestampList)
                                },
                                getString(R.string.cancel),
                                {
                                    FindsAnalytics.logEvent("granular_register_phone_press_alert_cancel")
                                }
                        ).show(childFragmentManager, FRAGMENT_DIALOG)
                    }
                }
            }
        }

        // Linking the phone field lets the picker's fullNumber, formattedFullNumber and
        // isValidFullNumber include what the user typed.
        viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).let {
            it.registerCarrierNumberEditText(viewOfLayout.findViewById(R.id.phone))
        }

        /** Login */
        viewOfLayout.findViewById<TextView>(R.id.loginButton).setOnClickListener {
            FindsAnalytics.logEvent("granular_register_phone_press_login")
            // A navigation failure is logged as a warning and the user stays on this screen.
            try {
                findNavController().navigateSafely(RegisterPhoneFragmentDirections.registerPhoneToLogin())
            } catch (e: Exception) {
                Log.w(REGISTER_PHONE_FRAGMENT_TAG, e)
            }
        }

        //Return the view
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setSelectedTabPosition(1)
    }

    /**
     * Clearing disposes a pending OTP request, so its callbacks don't show dialogs or navigate
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    internal fun verifyPhone() {
        //Verify phone number of send OTP code
        if (!requireContext().isConnected) {
            Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val countryCode = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        // fullNumber begins with the country code digits, and replaceFirst removes that first
        // match. For example, code "44" and fullNumber "441234567890" give "1234567890".
        val phoneNumber = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).fullNumber.replaceFirst(countryCode, "")
        println("Register with $countryCode-$phoneNumber")
        // The request runs on the IO scheduler and results come back on the main thread, where the
        // dialog and navigation calls must run.
        calls.add(ApiManager.sendOTP(countryCode, phoneNumber)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ApiResultModels.SuccessResult ->
                    when {
                        // A response with success false gets a generic error message and no
                        // navigation.
                        result.success -> {
                            FindsAnalytics.logEvent("granular_register_phone_pin_sent")
                            continueToPIN()
                        }
                        else -> {
                            FindsAnalytics.logEvent("granular_register_phone_pin_error")
                            showError("Unknown error")
                        }
                    }
                }, {
                    // A null error message is logged as an empty string.
                    FindsAnalytics.logEvent("granular_register_phone_error", mapOf("error" to (it.message ?: "")))
                    showError(it.message)
                }))
    }

    /**
     * Splits the number from the picker's current state, in the same way as verifyPhone.
     */
    private fun continueToPIN() {
        val countryCode = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        val phoneNumber = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).fullNumber.replaceFirst(countryCode, "")
        //Pass the country code and phone number to the PIN Fragment
        findNavController().navigateSafely(RegisterPhoneFragmentDirections.registerPhoneToPin(countryCode, phoneNumber, false))
    }

    internal fun showError(message: String?) {
        //Show error alert for user
        val fragmentManager = childFragmentManager
        // A null message is shown as empty text, and pressing the button runs no extra action.
        val alert = OneButtonAlert.newInstance(message ?: "", "OK") {

        }
        // Confirmation and error dialogs use the same tag in the child fragment manager.
        alert.show(fragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
        private const val REGISTER_PHONE_FRAGMENT_TAG = "RegisterPhoneFragment"
    }
}
