/*
 * Lets the user write suggested changes for the card named by the required cardId argument and
 * send them. Tapping a placeholder TextView swaps it for the edit field, and the send menu item is
 * enabled only while the field holds non-blank text. Choosing send reads the auth token and posts
 * the trimmed text through ApiManager on an io thread, with results delivered on the main thread.
 * Success shows a toast and navigates up, and failure goes to ExceptionUtil. Each request
 * subscription is kept in calls and disposed in onDestroy.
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
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.showKeyboard
import travel.lemi.views.CustomEditText
import travel.lemi.views.EditTextKeyListener

class CardChangesSuggestionsFragment : Fragment() {

    /**
     * Root view inflated in onCreateView; every findViewById below goes through it, so methods
     * using it must run after onCreateView.
     */
    private lateinit var viewOfLayout: View
    private lateinit var cardId: String
    /**
     * Assigned in onCreateOptionsMenu; the keyboard and text listeners write to it, so they rely
     * on the menu having been created before the user edits.
     */
    private lateinit var menuSend: MenuItem

    /**
     * Holds pending request subscriptions so onDestroy can dispose them.
     */
    private val calls: CompositeDisposable = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Needed so onCreateOptionsMenu is called and menuSend gets its send item.
        setHasOptionsMenu(true)
        viewOfLayout = inflater.inflate(R.layout.fragment_card_changes_suggestions, container, false)

        // With no arguments an empty Bundle is used, so fromBundle throws IllegalArgumentException
        // for the missing cardId.
        val args = arguments ?: Bundle()
        cardId = CardChangesSuggestionsFragmentArgs.fromBundle(args).cardId

        viewOfLayout.findViewById<TextView>(R.id.tv_suggestions).apply {

            // Hides the placeholder, then shows and focuses the edit field before opening the
            // keyboard so typing goes straight into it.
            setOnClickListener {
                visibility = View.GONE
                viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).apply {
                    visibility = View.VISIBLE
                    requestFocus()

                }
                viewOfLayout.showKeyboard()
            }
        }

        viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).apply {

            setEditTextKeyListener(object: EditTextKeyListener{
                // When the keyboard closes, empty text brings the placeholder back and hides the
                // field, while non-empty text keeps the field shown; for example "" gives field
                // GONE, placeholder VISIBLE and send disabled.
                override fun onDismissKeyBoard(editText: CustomEditText, text: String) {
                    val textEmpty = text.isEmpty()
                    viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).visibility = if (!textEmpty) View.VISIBLE else View.GONE
                    viewOfLayout.findViewById<TextView>(R.id.tv_suggestions).visibility = if (!textEmpty) View.GONE else View.VISIBLE
                    if (textEmpty) {
                        viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).setText(text)
                    }

                    menuSend.isEnabled = !textEmpty
                }
            })

           addTextChangedListener(object : TextWatcher {
               override fun afterTextChanged(p0: Editable?) {
                   // Trimmed so whitespace-only input such as "   " counts as empty and keeps send
                   // disabled.
                   val text = p0?.toString()?.trim()
                   val textEmpty = text.isNullOrEmpty()

                   menuSend.isEnabled = !textEmpty
               }
               override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
               override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

           })
        }

        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.card_suggestions, menu)
        menuSend = menu.findItem(R.id.action_send)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
       // The send item starts the request and the event is reported as consumed; other items go to
       // the default handling.
       if (item.itemId == R.id.action_send) {
           sendCardSuggestions(cardId)
           return true
       }
        return super.onOptionsItemSelected(item)
    }

    private fun sendCardSuggestions(cardID: String) {
        // Without a token the method returns silently and nothing is sent.
        val token = Auth.getToken(context) ?: return

        val text = viewOfLayout.findViewById<CustomEditText>(R.id.et_suggestions).text.toString().trim()

        calls.add(
            ApiManager.sendCardSuggestions(token, cardID, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // After the toast, navigateUp leaves this screen.
                    Toast.makeText(context, getString(R.string.card_changes_suggestions_sent_message), Toast.LENGTH_LONG).show()
                    findNavController().navigateUp()
                }, { error ->
                    ExceptionUtil.handleError(error)
                })
        )
    }

    override fun onDestroy() {
        // Disposes pending requests so their callbacks do not run against a destroyed fragment.
        calls.clear()
        super.onDestroy()
    }
}
