/*
 * Form for changing the account password. A button click validates the three fields, then, with an
 * auth token, disables the button, shows a spinner, hides the keyboard and sends the request off
 * the main thread. Success navigates up. Failure shows the error message in an alert and restores
 * the button and spinner. Each request subscription is kept in calls and disposed in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.hideKeyboard
import travel.lemi.util.OneButtonAlert

class ChangePasswordFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private val calls: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        viewOfLayout = inflater.inflate(R.layout.fragment_change_password, container, false)

        viewOfLayout.findViewById<Button>(R.id.changeButton).setOnClickListener {
            changePassword()
        }

        return viewOfLayout
    }

    private fun changePassword() {
        val oldPass = viewOfLayout.findViewById<EditText>(R.id.oldpassword).text.toString()
        val newPass1 = viewOfLayout.findViewById<EditText>(R.id.newpassword1).text.toString()
        val newPass2 = viewOfLayout.findViewById<EditText>(R.id.newpassword2).text.toString()
        // Checks run in order and only the first failure is shown; an empty old password with
        // mismatched new ones reports only the old-password message.
        if (oldPass.isEmpty()) {
            showError(getString(R.string.old_password_not_valid))
            return
        }

        if (newPass1.isEmpty()) {
            showError(getString(R.string.new_password_not_valid))
            return
        }

        if (newPass2.isEmpty()) {
            showError(getString(R.string.confirmation_password_not_valid))
            return
        }

        // The comparison is exact with no trimming, so "abc " and "abc" do not match.
        if (newPass2 != newPass1) {
            showError(getString(R.string.password_not_valid))
            return
        }

        // Without a token the method returns with no alert shown.
        val token = Auth.getToken(context) ?: return

        // The button stays disabled while the request is in flight, so a second tap cannot send
        // another request.
        viewOfLayout.findViewById<Button>(R.id.changeButton).setEnabled(false)
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        viewOfLayout.hideKeyboard()

        // The new password is passed before the old one.
        calls.add(
            ApiManager.changePassword(token, newPass1, oldPass)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    findNavController().navigateUp()
                }, { e ->
                    showError(e.message)
                    // Spinner and button are reset only on failure, since success leaves the
                    // screen.
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                    viewOfLayout.findViewById<Button>(R.id.changeButton).setEnabled(true)
                })
        )
    }

    companion object {
        /**
         * Tag under which the error alert is added to childFragmentManager.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }

    override fun onDestroy() {
        // Disposes pending requests so their callbacks do not touch the view after destroy.
        calls.clear()
        super.onDestroy()
    }

    private fun showError(message: String?) {
        // A null message becomes an empty string, and the OK button gets an empty callback.
        val oneButtonAlert = OneButtonAlert.newInstance(message?:""
        ,"OK") { }
        oneButtonAlert.show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
