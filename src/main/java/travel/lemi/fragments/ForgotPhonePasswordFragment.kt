/*
 * Collects a phone number through a country-code picker, asks the API to send a one-time login
 * code, and on success moves on to PIN entry with the reset flag set. Navigation arguments can
 * prefill the picker and phone field when a country code is supplied. On a click, the order is:
 * hide the keyboard, check connectivity, validate, then send the request. The request is kept in a
 * shared CompositeDisposable that onDestroy clears. Every failure is shown as a one-button alert
 * in the child fragment manager.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.hbb20.CountryCodePicker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.isConnected
import travel.lemi.util.navigateSafely

class ForgotPhonePasswordFragment : Fragment() {

    /**
     * Values read from the navigation arguments; an empty country code means nothing is prefilled.
     */
    private var phoneCountry: String = ""
    private var phoneNumber: String = ""

    private lateinit var viewOfLayout: View
    /**
     * Holds pending API subscriptions so that onDestroy can dispose them all at once.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_forgot_phone_password, container, false)

        // A missing arguments bundle becomes an empty one, and fromBundle then throws because both
        // keys are required.
        val args = arguments ?: Bundle()
        phoneCountry = ForgotPhonePasswordFragmentArgs.fromBundle(args).phoneCountry
        phoneNumber = ForgotPhonePasswordFragmentArgs.fromBundle(args).phoneNumber
        // setFullNumber takes the code and the number joined together; for example "44" +
        // "7700900123" gives "447700900123", from which the picker picks the country.
        if(phoneCountry.isNotEmpty())
        {
            viewOfLayout.findViewById<EditText>(R.id.phone).setText(phoneNumber)
            viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).setFullNumber(phoneCountry+phoneNumber)
        }

        // Login button listener
        viewOfLayout.findViewById<Button>(R.id.loginButton).setOnClickListener {

            hideKeyboard(viewOfLayout)
            // The offline case only shows a toast and skips validation, so no alert appears.
            if (!requireContext().isConnected)
                Toast.makeText(context, resources.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show()
            else if (validation()) {
                // Values are read again from the picker, so edits made after prefill are used; the
                // country code's first occurrence is removed from the full number, e.g. code "1"
                // and full number "15551234567" give "5551234567".
                val phoneCountry = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
                val phoneNumber = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).fullNumber.replaceFirst(phoneCountry,"")
                println("Login with ${phoneCountry}-${phoneNumber}")

                // The request runs on the IO scheduler, and its result comes back on the main
                // thread, where navigation and dialogs are allowed.
                calls.add(ApiManager.loginPhoneOTP(phoneCountry, phoneNumber)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    if(it.success)
                                    {
                                        continueToPIN()
                                    }
                                    else
                                    {
                                        showError("Unknown error")
                                    }
                                },
                                {
                                    // A throwable with a null message reaches showError as null
                                    // and is shown as an empty alert.
                                    showError(it.message)
                                })
                )

            }
        }

        // Linking the field lets fullNumber and isValidFullNumber reflect the digits the user
        // types.
        viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(viewOfLayout.findViewById(R.id.phone))

        return viewOfLayout
    }



    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }


    /**
     * Checks run in order and stop at the first failure, showing only that message: first blank
     * input after trimming, then an invalid number for the chosen country.
     */
    private fun validation():Boolean
    {
        if(viewOfLayout.findViewById<EditText>(R.id.phone).text.trim().isEmpty())
        {
            showError(getString(R.string.phone_required))
            return false
        }
        if(!viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).isValidFullNumber)
        {
            showError(getString(R.string.valid_phone_number))
            return false
        }
        return true
    }

    private fun continueToPIN()
    {
        val phoneCountry = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        val phoneNumber = viewOfLayout.findViewById<CountryCodePicker>(R.id.ccp).fullNumber.replaceFirst(phoneCountry,"")
        // The third argument sets reset to true for the PIN screen.
        val action = ForgotPhonePasswordFragmentDirections.forgotPhonePasswordToPin(phoneCountry, phoneNumber, true)
        navigateSafely(
            findNavController(), action
        )
    }

    private fun showError(message: String?)
    {
        // The alert's callback does nothing, so closing the dialog leaves the user on this screen.
        val alert = OneButtonAlert.newInstance(message ?: "", "OK") {

        }
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
