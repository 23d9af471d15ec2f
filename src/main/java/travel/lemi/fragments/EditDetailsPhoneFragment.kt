/*
 * Lets the user change a card's phone number and then returns to the edit-details screen. When the
 * view is created it reads the card, the isEditPost flag and the list from the navigation
 * arguments, and sets the country-code picker from the signed-in user's stored phone country. When
 * save is chosen from the menu, it checks the number, writes it into the card as "+code number"
 * and navigates on with the same three values. A failed check shows a one-button alert instead of
 * navigating. The layout view and the card are set in onCreateView and read in
 * onOptionsItemSelected, so the view must exist before save can run.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_edit_details_phone.view.*
import travel.lemi.R
import travel.lemi.api.Auth
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.User
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely

class EditDetailsPhoneFragment : Fragment() {

    /**
     * Set in onCreateView; the save handler reads the text field and picker through it.
     */
    private lateinit var viewOfLayout: View

    private var card: Card? = null
    private var isEditPost: Boolean = false
    private var list: LemiList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_details_phone, container, false)
        setHasOptionsMenu(true)
        // With no arguments an empty Bundle is used, but fromBundle then throws because card is
        // required.
        val bundle = arguments ?: Bundle()
        card = EditDetailsPhoneFragmentArgs.fromBundle(bundle).card
        isEditPost = EditDetailsPhoneFragmentArgs.fromBundle(bundle).isEditPost
        list = EditDetailsPhoneFragmentArgs.fromBundle(bundle).list

        // get user and set current phone code
        val user: User? = Auth.user(context)
        // Empty when there is no user or no stored country, and then the picker keeps its own
        // default.
        val phoneCode: String = user?.phone_country ?: ""
        if (phoneCode.isNotEmpty())
            viewOfLayout.edit_ccp.fullNumber = phoneCode

        // Links the picker to the text field so isValidFullNumber and fullNumber reflect the
        // digits typed together with the selected code.
        viewOfLayout.edit_ccp.registerCarrierNumberEditText(viewOfLayout.et_edit_phone)

        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_save -> {
                hideKeyboard(viewOfLayout)
                // Input made only of spaces counts as empty and gives the "required" error rather
                // than the "valid number" one.
                if (viewOfLayout.et_edit_phone.text.trim().isEmpty()) {
                    showError(getString(R.string.phone_required))
                } else {
                    if (!viewOfLayout.edit_ccp.isValidFullNumber) {
                        showError(getString(R.string.valid_phone_number))
                    } else {
                        val phoneCode = viewOfLayout.edit_ccp.selectedCountryCode
                        // Removes the first occurrence of the code from the full number; with code
                        // "44" and full number "441234567890" this leaves "1234567890", stored as
                        // "+44 1234567890".
                        val phone = viewOfLayout.edit_ccp.fullNumber.replaceFirst(phoneCode, "")
                        card?.phone = "+$phoneCode $phone"

                        // navigate to the edit details screen
                        card?.let {
                            navigateSafely(this@EditDetailsPhoneFragment.findNavController(), EditDetailsPhoneFragmentDirections.editDetailsPhoneToEditDetails(it, isEditPost, list))
                        }
                    }
                }
            }
        }

        // The superclass result is returned even after save has been handled.
        return super.onOptionsItemSelected(item)
    }

    private fun showError(error: String?) {
        // A null message becomes an empty string, and closing the alert does nothing further.
        val alert = OneButtonAlert.newInstance(error ?: "", "OK") {
        }
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {

        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
