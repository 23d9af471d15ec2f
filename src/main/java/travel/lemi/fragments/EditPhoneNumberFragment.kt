/*
 * Collects a new phone number, confirms it in a dialog, asks the server to send a verification
 * code, and then moves to the PIN screen. registerCarrierNumberEditText links the text field to
 * the country picker, so validity and the full number are read from the picker. Verification
 * requests are limited to five per rolling 24 hours. The limit uses a timestamp list that is
 * loaded once in onCreateView, pruned and extended in the confirm callback, and saved through Auth
 * each time. Requests are held in a CompositeDisposable that is cleared in onDestroy.
 */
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
import kotlinx.android.synthetic.main.fragment_edit_phone_number.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.TwoButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely

class EditPhoneNumberFragment : Fragment() {

    private lateinit var viewOfLayout: View
    private val calls = CompositeDisposable()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_phone_number, container, false)

        val user = Auth.user(context)

        var phone_number = ""
        var phone_country = ""

        if (user != null) {
            phone_number = user.phone_number ?: ""
            phone_country = user.phone_country ?: ""
        }

        // Retrieve the stored list of verification timestamps
        var timestampList = Auth.getVerifyTimestamps(requireContext()).toMutableList()

        // Prefill happens only when a country is stored; the picker gets country plus number, so
        // it can select the country itself.
        if (phone_country.isNotEmpty()) {
            viewOfLayout.et_edit_phone.setText(phone_number)
            viewOfLayout.edit_ccp.fullNumber = phone_country + phone_number
        }

        viewOfLayout.btn_continue.setOnClickListener {
            hideKeyboard(viewOfLayout)

            val phone = viewOfLayout.et_edit_phone.text
            // Emptiness is checked before validity, so a blank field gets its own message.
            if (phone.trim().isEmpty()) {
                showError(getString(R.string.phone_required))
                return@setOnClickListener
            }
            if (!viewOfLayout.edit_ccp.isValidFullNumber) {
                showError(getString(R.string.valid_phone_number))
                return@setOnClickListener
            }

            val title = getString(R.string.phone_number_confirmation)
            val message = getString(R.string.sms_to) +
                    viewOfLayout.edit_ccp.formattedFullNumber
            val positive = getString(R.string.confirm)
            val cancel = getString(R.string.cancel)

            TwoButtonAlert.newInstance(title, message, positive,  {

                // Filter out any timestamps that are older than 24 hours from now
                timestampList = timestampList.filter { it > System.currentTimeMillis() -  (24 * 60 * 60 * 1000) }.toMutableList()
                // The cutoff is 86,400,000 ms. For example, with four entries from the last hour
                // and one from 25 hours ago, pruning leaves four, so the request proceeds and the
                // list grows to five; the next attempt that day is refused.
                if (timestampList.size >= 5) {
                    // If the list has 5 or more timestamps, display an error message
                    showError(getString(R.string.you_have_exceeded_the_number_of_phone_number_verifications))
                } else {
                    // Otherwise, continue with the SMS verification and add the current timestamp to the list
                    verifyPhone()

                    // The timestamp is added whether or not verifyPhone sends a request or the
                    // request succeeds, so every confirmed attempt under the limit counts.
                    val currentTimestamp = System.currentTimeMillis()
                    timestampList.add(currentTimestamp)
                }
                // The pruned list is saved in both branches, so old entries are dropped from
                // storage even when the attempt is refused.
                Auth.setVerifyTimestamps(requireContext(), timestampList)
            },
                cancel,
                {  }).show(childFragmentManager, FRAGMENT_DIALOG)


        }

        // Init ccp
        viewOfLayout.edit_ccp.registerCarrierNumberEditText(viewOfLayout.et_edit_phone)

        return viewOfLayout
    }


    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }

    internal fun verifyPhone() {
        // For example, if the full number is "447700900123" and the code is "44", then phone
        // becomes "7700900123". Only the first occurrence is removed.
        var phoneCode = viewOfLayout.edit_ccp.selectedCountryCode
        var phone = viewOfLayout.edit_ccp.fullNumber
            .replaceFirst(phoneCode, "")

        println("Register with $phoneCode-$phone")

        // Without a token the method returns quietly and no dialog is shown.
        val token = Auth.getToken(context) ?: return

        calls.add(
                ApiManager.addPhoneNumber(token, phoneCode, phone)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { result ->
                                    if (result.success) {
                                        // Navigation happens only when the response reports
                                        // success; a completed call without it is shown as an
                                        // error.
                                        continueToPIN()
                                    } else {
                                        showError("Unknown error")
                                    }
                                },
                                { error ->
                                    showError(error.message)
                                }
                        )
        )
    }

    private fun continueToPIN() {
        var phoneCode = viewOfLayout.edit_ccp.selectedCountryCode
        var phone = viewOfLayout.edit_ccp.fullNumber
            .replaceFirst(phoneCode, "")
        // The PIN screen receives the country code and the local number separately, split in the
        // same way as in verifyPhone.
        navigateSafely(
                findNavController(),
                EditPhoneNumberFragmentDirections.editPhoneNumberToNewNumberPin(phoneCode, phone)
        )
    }

    internal fun showError(message: String?) {
        // A null message, for example from an exception without one, is shown as an empty string.
        OneButtonAlert.newInstance(message ?: "", "OK") {
        }.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        /**
         * Both the confirmation and the error dialogs use this tag on the child fragment manager.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }


}
