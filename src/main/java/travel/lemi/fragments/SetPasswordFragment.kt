package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_set_password.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely

/**
 * Screen for setting a new password in the forgot-password flow. No old password is known here, so
 * OLD_PASSWORD is always sent in its place.
 */
class SetPasswordFragment : Fragment() {

    companion object {

        // tag for the alert dialog
        private const val FRAGMENT_DIALOG = "dialog_alert"

        // placeholder sent as the old password in the forgot password flow
        private const val OLD_PASSWORD = "FORGOTPASSWORD-NOTPROVIDED"
    }

    // fragment properties
    private lateinit var viewOfLayout: View

    // pending api calls
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_set_password, container, false)

        // on confirm new password button
        viewOfLayout.btn_confirm_set_new_pw.setOnClickListener {
            setNewPassword()
        }

        return viewOfLayout
    }

    override fun onDestroyView() {
        // drop pending api calls so their callbacks do not touch a destroyed view
        calls.clear()
        super.onDestroyView()
    }

    /**
     * An empty password shows an error and makes no request. With no stored token it returns
     * silently and leaves the button enabled.
     */
    private fun setNewPassword() {
        // get password
        val password = viewOfLayout.et_password.text.toString()

        // check for errors
        if (password.isEmpty()) {
            showError(getString(R.string.password_required))
            return
        }

        // get our token
        val token = Auth.getToken(context) ?: return

        // disable button and show loading
        viewOfLayout.btn_confirm_set_new_pw.isEnabled = false
        // The button is disabled before the request so a second tap cannot start a second call.
        // Only the error path re-enables it, because success navigates away.
        viewOfLayout.loadingSpinner .visibility = View.VISIBLE

        // hide keyboard
        viewOfLayout.hideKeyboard()

        // change the password
        val changePasswordCall = ApiManager.changePassword(token, password, OLD_PASSWORD)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // success, go to main
                findNavController().navigateSafely(
                    SetPasswordFragmentDirections.setPasswordToMain()
                )
            }, {
                // error, show error
                showError(it.message)

                // hide loading
                viewOfLayout.loadingSpinner.visibility = View.GONE

                // re-enable button
                viewOfLayout.btn_confirm_set_new_pw.isEnabled = true
            })
        calls.add(changePasswordCall)
    }

    /**
     * Shows an error alert
     */
    private fun showError(text: String?) {
        // show alert
        val alert = OneButtonAlert.newInstance(text ?: "", "OK") { }
        // A null error message gives an alert with empty text. The dialog goes on the child
        // fragment manager, so it is tied to this fragment.
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }
}
