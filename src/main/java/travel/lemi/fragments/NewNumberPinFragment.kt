/*
 * Verifies a phone number by PIN. onCreate reads the country code and number from the navigation
 * arguments, and onCreateView shows them and watches the PIN field. Once the field holds four
 * characters, verifyPIN sends them to ApiManager.confirmPin, whose subscription lives in calls
 * until onDestroy. Success colours the field green, locks it and pops back two seconds later.
 * Failure colours it red, and a two-second timer then calls reset to restore the grey look.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.navigateSafely
import travel.lemi.util.toPx

class NewNumberPinFragment : Fragment() {

    private lateinit var phoneCountry: String
    private lateinit var phoneNumber: String
    private lateinit var viewOfLayout: View
    /**
     * Holds the confirmPin subscription so onDestroy can dispose it and no result callback touches
     * a destroyed fragment.
     */
    private val calls = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments an empty Bundle is used, so fromBundle throws IllegalArgumentException
        // for the missing phoneCountry.
        val args = arguments ?: Bundle()
        phoneCountry = NewNumberPinFragmentArgs.fromBundle(args).phoneCountry
        phoneNumber = NewNumberPinFragmentArgs.fromBundle(args).phoneNumber
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewOfLayout = inflater.inflate(R.layout.fragment_new_number_pin, container, false)

        // The description gets one formatted argument; for example, country 44 and number 7700
        // give "+44 7700".
        viewOfLayout.findViewById<TextView>(R.id.textView2).text =
            getString(R.string.pin_desc, "+$phoneCountry $phoneNumber")

        viewOfLayout.findViewById<EditText>(R.id.pin).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Fires each time the length becomes exactly four, such as on typing the
                    // fourth digit of 1234, and also when a fifth character is deleted back to
                    // four; other lengths do nothing.
                    if (s.length == 4) {
                        this@NewNumberPinFragment.verifyPIN()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // The resend button only navigates up; this screen makes no request for it.
        viewOfLayout.findViewById<TextView>(R.id.btn_resend).setOnClickListener {
            findNavController().navigateUp()
        }
        
        return viewOfLayout
    }

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    private fun verifyPIN() {
        val pin = viewOfLayout.findViewById<EditText>(R.id.pin).text.toString()
        // Without a stored token the method returns silently, leaving the field unchanged and
        // showing no message.
        val token = Auth.getToken(context) ?: return

        // The call runs on the io scheduler and its callbacks on the main thread, since both
        // handlers change views.
        calls.add(ApiManager.confirmPin(token, phoneCountry, phoneNumber, pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // OK
                handleCodeOK()

                // The views are updated first, then the response item is handed to
                // Auth.updateUserMain.
                Auth.updateUserMain(requireContext(), it)

            },{
                // not OK
                handleCodeError()
            })
        )
    }

    private fun handleCodeError() {
        viewOfLayout.findViewById<TextView>(R.id.result).text = getString(R.string.check_code_is_correct)
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.red500))
        // Re-enables the field so the user can correct the code; the wrong text stays in it.
        viewOfLayout.findViewById<EditText>(R.id.pin).isEnabled = true

        // background change to red
        context?.let {
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(it, R.drawable.red_box)
            // Padding is set again after the background swap because a new background drawable can
            // replace the view's padding.
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }

        val timer = Timer("Delay", false)
        timer.schedule(object: TimerTask() {
            override fun run() {
                // The timer cancels itself after its single run so its thread ends; if the
                // activity is gone by then, reset is skipped.
                timer.cancel()
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        this@NewNumberPinFragment.reset()
                    }
                })
            }
        }, 2000)
    }

    private fun handleCodeOK() {
        viewOfLayout.findViewById<TextView>(R.id.result).text = getString(R.string.number_verified)
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.codeGreen))

        // background change to green
        context?.let {
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(it, R.drawable.green_box)
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }

        // Disabling the field blocks further edits, so no second verification starts while the pop
        // is pending.
        viewOfLayout.findViewById<EditText>(R.id.pin).isEnabled = false

        // After 2000 ms, popBackToProfile runs on the UI thread, or not at all if the fragment no
        // longer has an activity.
        Timer("Delay2", false).schedule(object: TimerTask() {
            override fun run() {
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        this@NewNumberPinFragment.popBackToProfile()
                    }
                })
            }
        }, 2000)
    }

    /**
     * Clears the message and restores the grey box; the PIN text and the enabled state are left as
     * they are.
     */
    internal fun reset() {
        viewOfLayout.findViewById<TextView>(R.id.result).text = ""
        viewOfLayout.findViewById<TextView>(R.id.result).setTextColor(ContextCompat.getColor(requireContext(), R.color.codeGreen))

        // background change to grey
        context?.let {
            viewOfLayout.findViewById<EditText>(R.id.pin).background = ContextCompat.getDrawable(it, R.drawable.grey_box)
            viewOfLayout.findViewById<EditText>(R.id.pin).setPadding(10.toPx(), 10.toPx(), 10.toPx(), 10.toPx())
        }
    }

    internal fun popBackToProfile() {
        // Uses the pop action from the directions class, which carries no arguments.
        findNavController().navigateSafely(NewNumberPinFragmentDirections.newNumberPinFragmentPopIncludingEditPhoneNumber())
    }

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
