/*
 * Runs the registration screen where a user picks a username and password, then moves on with
 * those values plus the phone and email passed in as navigation arguments. Each text field feeds
 * an observable that clears the field's error at once and, after 500 ms without typing, runs a
 * check on the lowercased, trimmed text. Username checks apply local rules first and only then ask
 * ApiManager whether the name is free. The checks set hasValidUsername and hasValidPassword, and
 * the continue button reads both before it navigates. All subscriptions live in one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputEditText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.navigateSafely

class RegisterCredentialsFragment : Fragment() {

    companion object {
        /**
         * Tag under which showError adds its alert dialog to the child fragment manager.
         */
        private const val FRAGMENT_DIALOG = "RegisterCredentialsFragment"
    }

    private var phoneCountry: String? = null
    private var phoneNumber: String? = null
    private var email: String? = null
    /**
     * These two flags gate the continue button: the username flag is true only after the server
     * accepts the name, and the password flag only after a length check passes.
     */
    private var hasValidUsername = false
    private var hasValidPassword = false
    private val calls = CompositeDisposable()
    /**
     * Holds the in-flight availability request so the next keystroke can cancel it before a stale
     * answer arrives.
     */
    private var usernameCheck: Disposable? = null
    private lateinit var viewOfLayout: View

    // Validates the username once typing has paused for half a second
    private fun addThrottledUsernameCheck() {
        // The emitter pushes each raw edit, then map lowercases and trims it, so "  Bob " is
        // checked as "bob"; debounce delivers on the main thread, so checkUsername can touch
        // views.
        calls.add(Observable.create<String> {subscriber ->
            viewOfLayout.findViewById<TextInputEditText>(R.id.username).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Clears the old state on every keystroke, before the debounce delay, so a
                    // stale "looks great" never stays visible while the user types.
                    usernameDidChange()
                    subscriber.onNext(s.toString())
                }
            })
        }.map { text -> text.toLowerCase().trim().toString() }
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { text -> checkUsername(text) })
    }

    /**
     * Works like the username stream: each edit first runs passwordDidChange, then checkPassword
     * gets the lowercased, trimmed text 500 ms after typing stops.
     */
    private fun addThrottledPasswordCheck() {
        calls.add(Observable.create<String> {subscriber ->
            viewOfLayout.findViewById<TextInputEditText>(R.id.password).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    passwordDidChange()
                    subscriber.onNext(s.toString())
                }
            })
        }.map { text -> text.toLowerCase().trim().toString() }
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { text -> checkPassword(text) })
    }

    private fun usernameDidChange() {
        hasValidUsername = false
        // CompositeDisposable.remove also disposes the subscription, which cancels a pending
        // availability call for the text that was just replaced.
        usernameCheck?.let { calls.remove(it) }
        setUsernameError(false)
        viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = ""
    }

    private fun passwordDidChange() {
        val password = viewOfLayout.findViewById<TextInputEditText>(R.id.password).text?.trim() ?: ""
        // Counts the trimmed text, so "abc123" (6 characters) makes the flag true at once, while
        // "abc12 " trims to 5 and makes it false.
        hasValidPassword = password.count() > 5
        setPasswordError(false)
        viewOfLayout.findViewById<TextView>(R.id.password_error_txt).text = ""
    }

    private fun checkPassword(possiblePassword: String) {
        // A length of 1 to 5, such as "abc", shows the too-short message; any other length sets
        // the flag to true.
        if (possiblePassword.count() in 1..5) {
            setPasswordError(true)
            viewOfLayout.findViewById<TextView>(R.id.password_error_txt).text = getString(R.string.password_too_short)
        } else {
            hasValidPassword = true
        }
    }

    private fun checkUsername(possibleUsername: String) {
        // A detached fragment has no context for colours, so the check is dropped.
        val context = context ?: return

        // Local rules run in order (length, then space, then "@") and each stops at the first
        // failure; "alice" (5 characters) fails here, while "alices" passes on.
        if (possibleUsername.count() <= 5) {
            hasValidUsername = false
            setUsernameError(true)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = getString(R.string.username_too_short)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).setTextColor(ContextCompat.getColor(context, R.color.red500))
            return
        }

        // The input was trimmed, so this only catches inner spaces, as in "jo smith".
        if (possibleUsername.contains(" ")) {
            hasValidUsername = false
            setUsernameError(true)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = getString(R.string.username_special_chars_space)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).setTextColor(ContextCompat.getColor(context, R.color.red500))
            return
        }

        if (possibleUsername.contains("@")) {
            hasValidUsername = false
            setUsernameError(true)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = getString(R.string.username_special_chars_at)
            viewOfLayout.findViewById<TextView>(R.id.username_error_txt).setTextColor(ContextCompat.getColor(context, R.color.red500))
            return
        }

        // Runs the request on the io scheduler and delivers on the main thread, so both callbacks
        // can update views.
        usernameCheck = ApiManager.checkUsernameAvailable(possibleUsername)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hasValidUsername = true
                    setUsernameError(false)
                    viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = getString(R.string.looks_great)
                    viewOfLayout.findViewById<TextView>(R.id.username_error_txt).setTextColor(ContextCompat.getColor(context, R.color.codeGreen))
                },{ error ->
                    hasValidUsername = false
                    setUsernameError(true)
                    // Shows the error's own message as the user-facing text.
                    viewOfLayout.findViewById<TextView>(R.id.username_error_txt).text = error.message
                    viewOfLayout.findViewById<TextView>(R.id.username_error_txt).setTextColor(ContextCompat.getColor(context, R.color.red500))
                })
        // Adds the request to calls so that onDestroyView, or the next keystroke, can dispose it.
        usernameCheck?.let { calls.add(it) }
    }

    /**
     * Turns the field background light red for an error; otherwise it sets the background to null,
     * dropping the field's default background.
     */
    private fun setUsernameError(error: Boolean) {
        if (context == null) {
            return
        }

        if (error) {
            viewOfLayout.findViewById<TextInputEditText>(R.id.username).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightRed))
        } else {
            viewOfLayout.findViewById<TextInputEditText>(R.id.username).background = null
        }
    }

    private fun setPasswordError(error: Boolean) {
        if (error) {
            viewOfLayout.findViewById<TextInputEditText>(R.id.password).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightRed))
        } else {
            viewOfLayout.findViewById<TextInputEditText>(R.id.password).background = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses an empty bundle when the fragment has no arguments.
        val bundle = this.arguments ?: Bundle()
        phoneCountry = RegisterCredentialsFragmentArgs.fromBundle(bundle).phoneCountry
        phoneNumber = RegisterCredentialsFragmentArgs.fromBundle(bundle).phoneNumber
        email = RegisterCredentialsFragmentArgs.fromBundle(bundle).email
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Both text streams need viewOfLayout, so it has to be set before they subscribe.
        viewOfLayout = inflater.inflate(R.layout.fragment_register_credentials, container, false)
        addThrottledUsernameCheck()
        addThrottledPasswordCheck()

        return viewOfLayout
    }

    override fun onDestroyView() {
        // Disposes every stream and any pending username request so no callback touches the
        // destroyed views.
        calls.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.continueButton).setOnClickListener { _ ->
            val username = viewOfLayout.findViewById<TextInputEditText>(R.id.username).text.toString()
            val password = viewOfLayout.findViewById<TextInputEditText>(R.id.password).text.toString()

            // Reads the raw text, not the trimmed text the checks saw, so this can differ from the
            // value that was validated.
            if (!hasValidUsername || username.isEmpty()) {
                showError(getString(R.string.valid_username))
                return@setOnClickListener
            }

            // Because the raw text is used here, a name checked as "bob" but typed as "bob " is
            // rejected at this step.
            if (username.contains(" ")) {
                showError(getString(R.string.valid_space))
                return@setOnClickListener
            }

            if (!hasValidPassword || password.isEmpty()) {
                showError(getString(R.string.valid_password))
                return@setOnClickListener
            }
            
            // Hands on the untrimmed username and password exactly as typed, together with the
            // phone and email from the arguments.
            navigateSafely(findNavController(),RegisterCredentialsFragmentDirections.registerCredentialsToCompleteProfile(phoneCountry, phoneNumber, email, username, password))
        }
    }

    private fun showError(message: String?) {
        // A null message shows as an empty string, and the OK button's callback does nothing
        // beyond closing the alert.
        val alert = OneButtonAlert.newInstance(message ?: "", "OK") {

        }

        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
