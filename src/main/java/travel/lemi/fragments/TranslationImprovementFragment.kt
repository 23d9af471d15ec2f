/*
 * Lets the user read an original text next to its automatic translation, type a better translation
 * and send it from the menu's send action. onCreateView reads both texts from the navigation
 * arguments and adds listeners that enable send only while there is suggestion text.
 * sendImprovement turns send off, shows a progress bar and posts the feedback off the main thread.
 * The result is handled on the main thread: on success it shows a toast and navigates up, and on
 * failure it hides the progress bar and turns send back on. menuSend is set in
 * onCreateOptionsMenu, which must run before the listeners or sendImprovement touch it.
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
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.models.TranslationFeedBack
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.views.CustomEditText
import travel.lemi.views.EditTextKeyListener

class TranslationImprovementFragment : Fragment() {
    private lateinit var originalText: String
    private lateinit var translatedText: String
    private lateinit var viewOfLayout: View
    private lateinit var menuSend: MenuItem
    /**
     * Holds the in-flight feedback request so that onDestroy can drop it.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this call, onCreateOptionsMenu is never invoked and menuSend is never set.
        setHasOptionsMenu(true)
        viewOfLayout = inflater.inflate(R.layout.fragment_translation_improvement, container, false)
        FindsAnalytics.logEvent("improve_this_translation")
        // With no arguments, an empty bundle is passed, and fromBundle then throws
        // IllegalArgumentException for the missing keys.
        TranslationImprovementFragmentArgs.fromBundle(arguments ?: Bundle()).run {
            // Qualified because inside run the bare name originalText refers to the args object's
            // property.
            this@TranslationImprovementFragment.originalText = this.originalText
            translatedText = this.autoTranslatedText
        }
        viewOfLayout.findViewById<TextView>(R.id.tv_original_text).text = originalText
        viewOfLayout.findViewById<TextView>(R.id.tv_translated_text).text = translatedText
        viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).setEditTextKeyListener( object: EditTextKeyListener{
            override fun onDismissKeyBoard(editText: CustomEditText, text: String) {
                menuSend.isEnabled = text.isNotEmpty()
            }
        })
        viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).addTextChangedListener( object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The text is trimmed, so "   " keeps send disabled, while " hi " enables it; a
                // null Editable also disables it.
                menuSend.isEnabled = p0?.toString()?.trim()?.isNotEmpty() ?: false
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.card_suggestions, menu)
        // Kept so the text listeners and sendImprovement can toggle the send action.
        menuSend = menu.findItem(R.id.action_send)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send) {
            sendImprovement()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    private fun sendImprovement(){
        // Without a token the method returns at once, with send still enabled and no request made.
        val token = Auth.getToken(context) ?: return
        // Disabled while the request runs so a second tap cannot send the same feedback twice.
        menuSend.isEnabled = false
        viewOfLayout.findViewById<ProgressBar>(R.id.pb).setVisibility(View.VISIBLE)
        // Two-letter language code of the device default locale, for example "en", sent with the
        // feedback.
        val currentLang = Locale.getDefault().language
        val feedback = TranslationFeedBack(originalText,translatedText,viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).text.toString().trim(),currentLang)
        FindsAnalytics.logEvent("improve_this_translation_submit")
        // The request runs on the io scheduler and its result arrives on the main thread, because
        // the callbacks show toasts and change views.
        calls.add(
                ApiManager.sendFeedback(token,feedback.toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result: ApiResultModels.SuccessResult ->
                                    if (result.success) {
                                        Toast.makeText(context, getString(R.string.translation_submitted_message), Toast.LENGTH_LONG).show()
                                        // The progress bar and send action are not reset here
                                        // because the screen is left.
                                        findNavController().navigateUp()
                                    } else {
                                        Toast.makeText(context, getString(R.string.feedback_error_message), Toast.LENGTH_LONG).show()
                                        viewOfLayout.findViewById<ProgressBar>(R.id.pb).setVisibility(View.GONE)
                                        // Turned back on so the user can retry after a failed
                                        // submission.
                                        menuSend.isEnabled = true
                                    }
                                },
                                { t ->
                                    ExceptionUtil.handleError(t)
                                    // A thrown error gets the same reset as an unsuccessful
                                    // result, but instead of a toast the error goes to
                                    // ExceptionUtil.
                                    viewOfLayout.findViewById<ProgressBar>(R.id.pb).setVisibility(View.GONE)
                                    menuSend.isEnabled = true
                                }
                        )
        )
    }

    override fun onDestroy() {
        // clear disposes the pending request so its callbacks cannot touch the views or context
        // after destruction.
        calls.clear()
        super.onDestroy()
    }
}
