/*
 * Shows a PIN entry screen for a phone number that arrives through the navigation arguments, and
 * checks the typed code against the server. Typing the fourth character calls verifyPIN, which
 * chooses the login or the registration OTP check from the reset flag. The request runs on the IO
 * scheduler and its reply is handled on the main thread. A correct or rejected code restyles the
 * result text and the PIN box. A two-second timer then either restores the neutral style or
 * navigates onward. Pending requests are kept in a shared CompositeDisposable that is cleared in
 * onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import kotlin.concurrent.schedule
import androidx.fragment.app.Fragment
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.navigateSafely
import travel.lemi.util.toPx

class PinFragment : Fragment() {

    private lateinit var viewOfLayout: View
    internal lateinit var phoneCountry: String
    internal lateinit var phoneNumber: String
    /**
     * Set in onCreate from the navigation arguments. When true the PIN goes to the login check;
     * when false it goes to the registration check.
     */
    private var isReset: Boolean = false

    /**
     * Holds each OTP request that is in flight, so onDestroy can dispose of them together.
     */
    private val calls = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (arguments ?: Bundle()).let {
            phoneCountry = PinFragmentArgs.fromBundle(it).phoneCountry
            phoneNumber = PinFragmentArgs.fromBundle(it).phoneNumber
            isReset = PinFragmentArgs.fromBundle(it).reset
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_pin, container, false)

        // Formats the number as a plus sign, the country code, a space and the number. For
        // example, country 44 and number 7700 give "+44 7700".
        viewOfLayout.findViewById<TextView>(R.id.textView2).text  = getString(R.string.pin_desc, "+$phoneCountry $phoneNumber")
        viewOfLayout.findViewById<EditText>(R.id.pin).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Verification runs only when the length is exactly four. Typing a fifth character
                // does not send again, but deleting back down to four characters does.
                if (s?.length == 4) {
                    FindsAnalytics.logEvent("granular_pin_typed_pin")
                    verifyPIN()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // Resending goes back to the previous destination instead of calling the API here.
        viewOfLayout.findViewById<TextView>(R.id.btn_resend).setOnClickListener {
            findNavController().navigateUp()
        }

        return viewOfLayout
    }


    override fun onDestroy() {
        // clear disposes of pending requests and leaves the container usable afterwards.
        calls.clear()
        super.onDestroy()
    }

    private fun verifyPIN() {
        val pinField: EditText = viewOfLayout.findViewById(R.id.pin)
        val pin: String = pinField.text.toString()

        // Reset flows use the login OTP check, which returns a token and a user. New numbers use
        // the registration check, which reports a success flag instead.
        if (isReset) {
            calls.add(
                ApiManager.loginCheckOTP(phoneCountry, phoneNumber, pin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The token and user are stored before handleCodeOK(false) schedules
                        // navigation to the set-password screen.
                        Auth.setTokenUser(requireContext(), it.token, it.user)
                        handleCodeOK(false)
                    }, {
                        handleCodeError()
                    })
            )
        } else {
            calls.add(
                ApiManager.registerCheckOTP(phoneCountry, phoneNumber, pin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.success) {
                            FindsAnalytics.logEvent("granular_pin_correct")
                            handleCodeOK(true)
                        } else {
                            FindsAnalytics.logEvent("granular_pin_error")
                            handleCodeError()
                        }
                    }, {
                        // Any error in the stream is shown to the user the same way as a rejected
                        // code.
                        handleCodeError()
                    })
            )
        }
    }

    private fun handleCodeError() {
        viewOfLayout.findViewById<TextView>(R.id.result).text = getString(R.string.check_code_is_correct)
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.red500))
        // Re-enables the box so the user can edit the code.
        viewOfLayout.findViewById<EditText>(R.id.pin).isEnabled = true

        context?.let { context ->
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(context, R.drawable.red_box)
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }

        // The timer runs its task on its own thread, so reset is posted back to the UI thread. If
        // activity is null by then, the reset is skipped.
        val timer = Timer("Delay", false)
        timer.schedule(2000) {
            timer.cancel()
            activity?.runOnUiThread {
                reset()
            }
        }
    }

    private fun handleCodeOK(newAccount: Boolean) {
        viewOfLayout.findViewById<TextView>(R.id.result).text = getString(R.string.number_verified)
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.codeGreen))
        // Disabling the field blocks edits that could start another verification during the
        // two-second wait before navigation.
        viewOfLayout.findViewById<EditText>(R.id.pin).isEnabled = false

        context?.let { context ->
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(context, R.drawable.green_box)
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }

        // New accounts go on to credential registration with the same phone number. Reset flows go
        // to the set-password screen.
        if (newAccount) {
            Timer("Delay2", false).schedule(2000) {
                activity?.runOnUiThread {
                    findNavController().navigateSafely(PinFragmentDirections.pinToRegisterCredentials(phoneCountry, phoneNumber, null))
                }
            }

        } else {
            Timer("Delay2", false).schedule(2000) {
                activity?.runOnUiThread {
                    findNavController().navigateSafely(
                        PinFragmentDirections.pinToSetPassword()
                    )
                }
            }
        }
    }

    /**
     * Empties the message and restores the grey box. The typed PIN is left in the field.
     */
    internal fun reset() {
        viewOfLayout.findViewById<TextView>(R.id.result).text = ""
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.codeGreen))

        context?.let { context ->
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(context, R.drawable.grey_box)
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }
    }

    /**
     * Shows msg in an alert with a single OK button, using an empty message when msg is null.
     */
    private fun handleSendError(msg: String?) {
        val oneButtonAlert =
            OneButtonAlert.newInstance("", msg ?: "", "OK") {

            }
        oneButtonAlert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        /**
         * Tag under which the alert is shown in the child fragment manager.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
