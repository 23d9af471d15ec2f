/*
 * Lets the user pick a pronoun code from a spinner and saves it to the server. onCreateView
 * preselects the spinner from the locally stored user. The save menu item turns the selected
 * position back into a code and sends it through ApiManager on an IO thread, handling the reply on
 * the main thread. Success replaces the stored user and goes back; failure hides the progress bar
 * and shows a one-button dialog.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.hideKeyboard

class EditPronounsFragment : Fragment() {

    companion object {
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    private lateinit var viewOfLayout: View
    /**
     * Holds every in-flight request so onDestroy can dispose of them together.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_pronouns, container, false)
        // Without this call onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true)
        val user = Auth.userPersonal(context)
        //0 = n, 1 = f, 2 = m
        if (user!=null) {
            // With no stored user or no stored code, the spinner keeps its layout default.
            if (user.pronouns != null) {
                viewOfLayout.findViewById<Spinner>(R.id.pronouns).setSelection(pronounsPosition(user.pronouns!!))
            }
        }
        return viewOfLayout
    }

    private fun pronounsPosition(pronouns : String) : Int {
        // Inverse of the mapping in onOptionsItemSelected. An unrecognised code such as "x" falls
        // back to position 0, so saving without a change would send "n".
        return when {
            pronouns == "n" -> 0
            pronouns == "f" -> 1
            pronouns == "m" -> 2
            else -> 0
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                val token = Auth.getToken(context)
                // Without a token nothing is sent, yet true is still returned so the tap counts as
                // handled.
                if (token!=null) {
                    viewOfLayout.findViewById<ProgressBar>(R.id.pronounsLoadingSpinner).visibility = View.VISIBLE
                    hideKeyboard(viewOfLayout)
                    // Position 0 gives "n", 1 gives "f", and every other position, including 2,
                    // gives "m".
                    val pronouns = when {
                        viewOfLayout.findViewById<Spinner>(R.id.pronouns).selectedItemPosition==0 -> "n"
                        viewOfLayout.findViewById<Spinner>(R.id.pronouns).selectedItemPosition==1 -> "f"
                        else -> "m"
                    }
                    calls.add(
                        ApiManager.changeUserPronouns(token,pronouns).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { user ->
                                println(user.pronouns)
                                // The returned user replaces the stored copy before navigating, so
                                // the previous screen reads the new code.
                                Auth.updateUserBasedOnUniversal(requireContext(),user)
                                findNavController().navigateUp()
                            },
                            { error ->
                                println(error.message)
                                viewOfLayout.findViewById<ProgressBar>(R.id.pronounsLoadingSpinner).visibility = View.GONE
                                // Falls back to the invalid_pronouns string when the error carries
                                // no message.
                                val message = error.message ?: getString(R.string.invalid_pronouns)
                                showErrorMessage(message)
                            }
                        ))
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showErrorMessage(errorMsg: String) {
        val button = getString(R.string.ok)
        val oneButtonAlert = OneButtonAlert.newInstance(errorMsg,button)
        oneButtonAlert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    override fun onDestroy() {
        // Disposing the requests stops a late reply from touching this fragment after it is
        // destroyed.
        calls.clear()
        super.onDestroy()
    }
}
