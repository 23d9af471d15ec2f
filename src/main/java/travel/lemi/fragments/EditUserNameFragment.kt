/*
 * Lets the signed-in user choose a new username. The field is prefilled from the stored personal
 * user, and each keystroke clears the error state. After 500 ms without typing, the lowercased,
 * trimmed text is checked locally and then on the server for availability. The save item hides the
 * field and sends the field text to the server with the stored token; on success it updates the
 * stored user, refreshes the host's popup and navigates up, and on failure it restores the field
 * and shows the server's message in red. All Rx subscriptions share one CompositeDisposable, which
 * is cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_edit_username.view.*

import travel.lemi.R
import travel.lemi.activities.MainActivityListener
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.hideKeyboard

class EditUserNameFragment : Fragment() {
    /**
     * Inflated root; lateinit, so every handler here relies on onCreateView having run first.
     */
    private lateinit var viewOfLayout: View
    /**
     * Holds the text stream and every network call so onDestroy can cancel them together.
     */
    private val calls = CompositeDisposable()

    // Launches when the view is created, it does not mean the view appears on the screen though
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_username, container, false)
        // Without this the done menu is never inflated and save cannot be tapped.
        setHasOptionsMenu(true)

        // Prefill the username
        val user = Auth.userPersonal(context)
        if (user != null) {
            viewOfLayout.username.setText(user.username)
        }

        // Registered after the prefill, so setting the current username does not start a check.
        addThrottledUsernameCheck()

        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.save) {
            // With no stored token nothing happens, but the tap is still reported as handled.
            Auth.getToken(context)?.let { token ->

                // 1 update view
                viewOfLayout.loadingSpinner.visibility = View.VISIBLE
                viewOfLayout.username_layout.visibility = View.GONE
                viewOfLayout.username_error_txt.visibility = View.GONE
                hideKeyboard(viewOfLayout)

                // 2 update on server
                calls.add(ApiManager.changeUserName(token, viewOfLayout.username.text.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ user ->
                            // update the view
                            println(user.name)
                            // Stores the returned user and then refreshes the popup; the cast
                            // needs the host activity to implement MainActivityListener.
                            Auth.updateUserBasedOnUniversal(requireContext(),user)
                            (activity as MainActivityListener).refreshUniversalPopup()
                            findNavController().navigateUp()
                        }, { error ->
                            ExceptionUtil.handleError(error)
                            println(error.message)
                            // Undoes step 1 so the user can edit again, then shows the server's
                            // message as the error.
                            viewOfLayout.loadingSpinner.visibility = View.GONE
                            viewOfLayout.username_layout.visibility = View.VISIBLE
                            setUsernameError(true)
                            viewOfLayout.username_error_txt.text = error.message
                            viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red500))
                            viewOfLayout.username_error_txt.visibility = View.VISIBLE
                        }))

            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // Always be sure to dispose any calls
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    /**
     * Bridges TextWatcher callbacks into an Observable, and debounce emits only the last value
     * after 500 ms of quiet, on the main thread. For example, quickly typing "Lemi_Traveler" leads
     * to a single check of "lemi_traveler".
     */
    private fun addThrottledUsernameCheck() {
        calls.add(Observable.create<String> { sub ->
            viewOfLayout.username.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) { }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    usernameDidChange()
                    sub.onNext(s.toString())
                }
            })
        }.map { text ->
            text.toLowerCase(Locale.getDefault()).trim()
        }
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe { text ->
                    checkUsername(text)
                })
    }


    /**
     * The local rules stop at the first failure, in this order: 5 or fewer characters, a space,
     * then '@'. "anna" fails on length, and "john doe" (8 characters) fails on the space. A valid
     * name equal to the stored username is never sent, so the field is left with no message.
     */
    private fun checkUsername(possibleUsername: String) {

        context?.let { context ->
            // 1 check for errors locally
            when {
                possibleUsername.length <= 5 -> {
                    // error
                    setUsernameError(true)
                    viewOfLayout.username_error_txt.text = getString(R.string.username_too_short)
                    viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(context, R.color.red500))

                    return
                }
                possibleUsername.contains(" ") -> {
                    // error
                    setUsernameError(true)
                    viewOfLayout.username_error_txt.text = getString(R.string.username_special_chars_space)
                    viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(context, R.color.red500))

                    return
                }
                possibleUsername.contains("@") -> {
                    // error
                    setUsernameError(true)
                    viewOfLayout.username_error_txt.text = getString(R.string.username_special_chars_at)
                    viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(context, R.color.red500))
                    return
                }
            }

            if (possibleUsername == Auth.user(requireContext())?.username) {
                // If it is the user's current username, return
                return
            }

            // Any error, including a taken name, shows that error's message in red; success shows
            // the looks-great text in green.
            calls.add(ApiManager.checkUsernameAvailable(possibleUsername)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setUsernameError(false)
                        viewOfLayout.username_error_txt.text = getString(R.string.looks_great)
                        viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(context, R.color.codeGreen))

                    }, { error ->
                        setUsernameError(true)
                        viewOfLayout.username_error_txt.text = error.message
                        viewOfLayout.username_error_txt.setTextColor(ContextCompat.getColor(context, R.color.red500))
                    }))
        }

    }

    internal fun usernameDidChange() {
        setUsernameError(false)
        viewOfLayout.username_error_txt.text = ""
    }


    /**
     * Changes only the field background, light red on error and none otherwise; callers set the
     * message text and colour. Does nothing while the fragment has no context.
     */
    private fun setUsernameError(error: Boolean) {
        context?.let { context ->
            if (error) {
                viewOfLayout.username.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightRed))
            } else {
                viewOfLayout.username.background = null
            }
        }
    }
}
