/*
 * Shows one of several settings lists (account settings, profile editing, help, or business
 * profile editing) in a RecyclerView and reacts to taps on its rows. onCreate reads the list kind
 * from navigation arguments. onCreateView then inflates the layout, loads the stored personal user
 * from Auth and calls configureList, which builds ProfileAction rows and hands them to the
 * adapter. Row taps go through the adapter's callback, which mostly navigates to edit screens but
 * can also open dialogs, save a birthday, delete the account or log out. Network requests run on
 * the io scheduler, report back on the main thread, and are added to the inherited calls holder,
 * which onDestroy clears.
 */
package travel.lemi.fragments

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_settings.view.*

import travel.lemi.GlobalNavigationDirections
import travel.lemi.R
import travel.lemi.activities.MainActivity
import travel.lemi.activities.MainActivityListener
import travel.lemi.adapters.EditProfileAdapter
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels
import travel.lemi.api.Auth
import travel.lemi.models.Picture
import travel.lemi.models.ProfileAction
import travel.lemi.models.ProfileActionType
import travel.lemi.models.SettingsType
import travel.lemi.models.User
import travel.lemi.util.DeleteAccountAlert
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.RAMManager
import travel.lemi.util.getDay
import travel.lemi.util.getMonth
import travel.lemi.util.hideKeyboard
import travel.lemi.util.navigateSafely
import travel.lemi.util.showMonthDayPicker

/**
 * Extends PhotoUploadFragment so the business edit list can take or pick an avatar image; the crop
 * ratio it supplies is square.
 */
class SettingsFragment: PhotoUploadFragment(){

    /**
     * Chooses which rows configureList builds; null or any value without a branch there leaves the
     * list empty.
     */
    private var useType: SettingsType? = null
    /**
     * Set in onCreateView. configureList and saveBirthday both read it, so neither may run before
     * the view is inflated.
     */
    private lateinit var viewOfLayout: View
    /**
     * Reloaded from Auth in onCreateView and after a birthday save. When it is null, configureList
     * adds no rows and wires no button listener.
     */
    private var user: User? = null
    /**
     * Holds the picked month, already shifted by one, from the picker callback until saveBirthday
     * sends it; null is sent as 0.
     */
    private var birthdayMonth: Int? = null
    private var birthdayDay: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null arguments bundle is replaced by an empty one before the generated args class
        // parses it.
        val safeArgs = SettingsFragmentArgs.fromBundle(arguments ?: Bundle())
        useType = safeArgs.type
    }
    override fun onFileReceived(file: File) {

    }

    override fun onReceiveImageId(picture: Picture) {
        // Without a stored token the picture is dropped silently and no analytics event is logged.
        val token = Auth.getToken(context) ?: return
        FindsAnalytics.logEvent("add_profile_picture")
        // Links the uploaded picture to the account by its id. The adapter row changes only on
        // success; errors go to the inherited generic error handler.
        calls.add(ApiManager.changeAvatar(token, picture._id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshProfilePic(picture)
                }) { error: Throwable ->
                    showGenericError(error)
                })
    }

    override fun onFullImageUploaded(picture: Picture) {
        // Unlike onReceiveImageId, this path updates the picture row at once, with no API call.
        refreshProfilePic(picture)
    }

    private fun refreshProfilePic(picture: Picture) {
        mAdapter.notifyNewPicture(picture)
    }

    /**
     * Width and height are equal, so crops come out square.
     */
    override val cropRatio: Size get() {
        return Size(1, 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        viewOfLayout =  inflater.inflate(R.layout.fragment_settings, container, false)

        // The adapter is attached here once; configureList later only swaps its data.
        viewOfLayout.rv.adapter = mAdapter
        viewOfLayout.rv.layoutManager = LinearLayoutManager(context)
        viewOfLayout.rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        viewOfLayout.rv.setHasFixedSize(true)
        // Read again on every view creation, so the rows reflect whatever Auth stores at that
        // moment.
        user = Auth.userPersonal(requireContext())
        configureList()
        return viewOfLayout
    }

    /**
     * Builds the row list for useType from the current user and always ends by swapping it into
     * the adapter, even when it is empty. The host activity must implement MainActivityListener,
     * and for EDIT_PROFILE it must be a MainActivity, or the casts throw. It also decides the
     * business button's visibility and what its tap does.
     */
    private fun configureList() {
        val list = mutableListOf<ProfileAction>()
        user?.let { _user ->
            when(this.useType){
                SettingsType.SETTINGS,
                SettingsType.BUSINESS_SETTINGS -> {
                    (activity as MainActivityListener).updateTitle(getString(R.string.settings))
                    list.add(ProfileAction(ProfileActionType.PASSWORD, getString(R.string.change_password), null, true))
                    list.add(ProfileAction(ProfileActionType.DELETE, getString(R.string.delete_account), null, false))
                    list.add(ProfileAction(ProfileActionType.BUILD, getString(R.string.build_number), null, false))
                    list.add(ProfileAction(ProfileActionType.LOGOUT, getString(R.string.logout), null, false))
                }
                SettingsType.EDIT_PROFILE -> {
                    (activity as MainActivityListener).updateTitle(getString(R.string.edit_profile))
                    list.add(ProfileAction(ProfileActionType.NAME, getString(R.string.name), _user.name, true))
                    list.add(ProfileAction(ProfileActionType.USERNAME, getString(R.string.username), _user.usernameat(), true))
                    list.add(ProfileAction(ProfileActionType.EMAIL, getString(R.string.email), _user.email ?: "", true))
                    list.add(ProfileAction(ProfileActionType.PHONE, getString(R.string.phone), phoneNumber(_user), true))
                    list.add(ProfileAction(ProfileActionType.BIO, getString(R.string.bio), _user.bio, true))

                    // A birthday stored as month 0 and day 0 shows as blank, the same as a missing
                    // one. saveBirthday sends 0 for unset parts, so such a save also reads as
                    // blank. Otherwise, for example month 3 and day 14, getMonth and getDay fill
                    // the two slots of edit_birthday_lbl.
                    if(_user.birthdayMonth != null && _user.birthdayDay != null) {
                        list.add(ProfileAction(ProfileActionType.BIRTHDAY,
                                getString(R.string.birthday),
                                if(_user.birthdayDay == 0 && _user.birthdayMonth == 0) "" else getString(
                                        R.string.edit_birthday_lbl,
                                        getMonth(null, _user.birthdayMonth, _user.birthdayDay),
                                        getDay(null, _user.birthdayMonth, _user.birthdayDay)
                                ),
                                true))
                    } else {
                        list.add(ProfileAction(ProfileActionType.BIRTHDAY, getString(R.string.birthday),
                                "", true))
                    }
                    list.add(ProfileAction(ProfileActionType.PRONOUNS, getString(R.string.pronouns), _user.pronouns, true))

                    // Prefers the city already selected in the activity's shared model over the
                    // user's stored home city. It then selects that value back, so the model holds
                    // it either way. If both are null, the row shows no value.
                    val viewModel = (activity as MainActivity).modelMap.selected.value ?: _user.home_city
                    if (viewModel != null) {
                        (activity as MainActivity).modelMap.select(viewModel)
                    }


                    list.add(ProfileAction(ProfileActionType.HOMECITY, getString(R.string.homecity), viewModel?.name, true))

                    // Each of the nine social fields adds one only when it is non-null and
                    // non-empty. For example, facebook set to x, instagram empty and the rest null
                    // give a total of 1.
                    var total = 0

                    // counts the filled-in social accounts
                    if(_user.social_facebook?.length != 0 && _user.social_facebook != null) { total+=1 }
                    if(_user.social_instagram?.length != 0 &&_user.social_instagram != null) { total+=1 }
                    if(_user.social_twitter?.length != 0 && _user.social_twitter != null) { total+=1 }
                    if(_user.social_youtube?.length != 0 && _user.social_youtube != null) { total+=1 }
                    if(_user.social_tiktok?.length != 0 && _user.social_tiktok != null) { total+=1 }
                    if(_user.social_snapchat?.length != 0 && _user.social_snapchat != null) { total+=1 }
                    if(_user.social_linkedin?.length != 0 &&_user.social_linkedin != null) { total+=1 }
                    if(_user.social_pinterest?.length != 0 && _user.social_pinterest != null) { total+=1 }
                    if(_user.social_website?.length != 0 && _user.social_website != null) { total+=1 }


                    // The count is passed as text into the accounts string, so a total of 1 fills
                    // it with 1.
                    list.add(ProfileAction(ProfileActionType.SOCIALS, getString(R.string.socials), getString(R.string.accounts, total.toString()), true))
                }
                SettingsType.HELP -> {
                    (activity as MainActivityListener).updateTitle(getString(R.string.help))
                    list.add(ProfileAction(ProfileActionType.FAQ, getString(R.string.faqs), null, true))
                    list.add(ProfileAction(ProfileActionType.PRIVACY, getString(R.string.privacypolicy), null, true))
                    list.add(ProfileAction(ProfileActionType.TERMS, getString(R.string.terms), null, true))
                }
                SettingsType.BUSINESS_EDIT -> {
                    (activity as MainActivityListener).updateTitle(getString(R.string.edit_profile))
                    // The image row also carries the user's current picture. onReceiveImageId and
                    // onFullImageUploaded later replace it through notifyNewPicture.
                    list.add(ProfileAction(ProfileActionType.IMAGE, getString(R.string.image), getString(R.string.image), true, true, _user.picture))
                    list.add(ProfileAction(ProfileActionType.NAME, getString(R.string.name), _user.name, true))
                    list.add(ProfileAction(ProfileActionType.USERNAME, getString(R.string.username), _user.usernameat(), true))
                    list.add(ProfileAction(ProfileActionType.EMAIL, getString(R.string.email), _user.email ?: "", true))
                    list.add(ProfileAction(ProfileActionType.BIO, getString(R.string.about_us), _user.bio, true))
                    // Made visible here, but the null check below hides it again when
                    // business_cards is null. It therefore appears in this branch only when the
                    // user has cards.
                    viewOfLayout.businessButton.visibility = View.VISIBLE
                }
                else -> {
                }
            }

            // Runs for every useType: a null business_cards list hides the button whatever the
            // branch above did.
            if(_user.business_cards == null){
                viewOfLayout.businessButton.visibility = View.GONE
            }

            // With exactly one card, that card's edit_url is opened directly. With more, a dialog
            // lists the card names and opens the chosen card's edit_url the same way. A non-null
            // empty list takes the dialog path with no items.
            viewOfLayout.businessButton.setOnClickListener {
                if(_user.business_cards != null) {
                    if (_user.business_cards!!.size == 1) {
                        try {
                            val otherAppsIntentList = ArrayList<Intent>()
                            val packageManager = activity?.packageManager
                            val studyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("${_user.business_cards!![0].edit_url}"))
                            // Asks the package manager for every activity that can view the URL,
                            // so the chooser can be filled explicitly.
                            val resInfo = packageManager?.queryIntentActivities(studyIntent, 0) as List<ResolveInfo>
                            // When no activity resolves the URL, nothing is started and the tap
                            // has no visible effect.
                            if (resInfo.isNotEmpty()) {
                                for (ri in resInfo) {
                                    val packageName = ri.activityInfo.packageName
                                    // This app's own package is left out, so it is never offered
                                    // as a target.
                                    if (TextUtils.equals(packageName, activity?.packageName ?: "")) continue
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${_user.business_cards!![0].edit_url}"))
                                    intent.setPackage(packageName)
                                    otherAppsIntentList.add(intent)
                                }
                                if(otherAppsIntentList.size != 0) {
                                    // The first app found becomes the chooser's main target and
                                    // the rest are added as initial intents. For example, three
                                    // resolved apps give one target plus two extra entries.
                                    val defaultIntent = otherAppsIntentList.removeAt(0)
                                    val chooserIntent = Intent.createChooser(defaultIntent, getString(R.string.select_app_open))

                                    chooserIntent.putExtra(
                                            Intent.EXTRA_INITIAL_INTENTS,
                                            otherAppsIntentList.toTypedArray()
                                    )

                                    startActivity(chooserIntent)
                                } else {
                                    // Reached only when every resolved activity belonged to this
                                    // app. The URL is first tried with a fixed browser package,
                                    // then with no package so the system picks any handler.
                                    val urlString = "${_user.business_cards!![0].edit_url}"
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.setPackage("com.android.chrome")
                                    try {
                                        startActivity(intent)
                                    } catch (ex: ActivityNotFoundException) {
                                        // Clearing the package makes the second attempt implicit;
                                        // if that also fails, the outer catch handles it.
                                        intent.setPackage(null)
                                        startActivity(intent)
                                    }
                                }
                            }
                        } catch (e: ActivityNotFoundException) {
                            // Only ActivityNotFoundException is caught; it is printed and the tap
                            // does nothing further.
                            e.printStackTrace()
                        }
                    } else {
                        // Labels come from each card's name in list order, so the dialog's which
                        // index maps straight back to business_cards.
                        val items = Array(_user.business_cards!!.size) { i: Int -> "${_user.business_cards!![i].name}"}
                        val builder = AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                        builder.setTitle(R.string.app_name)
                        builder.setItems(items) { di, which ->
                            try {
                                Log.e("url", "" +_user.business_cards!![which].edit_url)
                                // Same resolve, chooser and fallback flow as the single-card
                                // branch, keyed by the tapped index.
                                val otherAppsIntentList = ArrayList<Intent>()
                                val packageManager = activity?.packageManager
                                val studyIntent = Intent(Intent.ACTION_VIEW, Uri.parse("${_user.business_cards!![which].edit_url}"))
                                val resInfo = packageManager?.queryIntentActivities(studyIntent, 0) as List<ResolveInfo>
                                if (resInfo.isNotEmpty()) {
                                    for (ri in resInfo) {
                                        val packageName = ri.activityInfo.packageName
                                        if (TextUtils.equals(packageName, activity?.packageName ?: "")) continue
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${_user.business_cards!![which].edit_url}"))
                                        intent.setPackage(packageName)
                                        otherAppsIntentList.add(intent)
                                    }
                                    if(otherAppsIntentList.size != 0) {
                                        val defaultIntent = otherAppsIntentList.removeAt(0)
                                        val chooserIntent = Intent.createChooser(defaultIntent, getString(R.string.select_app_open))

                                        chooserIntent.putExtra(
                                                Intent.EXTRA_INITIAL_INTENTS,
                                                otherAppsIntentList.toTypedArray()
                                        )

                                        startActivity(chooserIntent)
                                    } else {
                                        val urlString = "${_user.business_cards!![which].edit_url}"
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.setPackage("com.android.chrome")
                                        try {
                                            startActivity(intent)
                                        } catch (ex: ActivityNotFoundException) {
                                            intent.setPackage(null)
                                            startActivity(intent)
                                        }
                                    }
                                }

                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                            }
                            // The dialog is dismissed after the open attempt, including when
                            // ActivityNotFoundException was caught.
                            di.dismiss()
                        }
                        builder.show()
                    }
                }
            }
        }
        // Also runs when user is null or useType has no branch, which leaves the adapter empty.
        mAdapter.swapData(list)
    }

    /**
     * Returns blank when the user or its country code is null. Otherwise it builds a plus sign,
     * the code, a space and the number, so code 44 and number 1234 give +44 1234.
     */
    private fun phoneNumber(user: User?): String {
        user?.phone_country ?: return ""
        return "+" + user.phone_country + " " + user.phone_number
    }
    /**
     * Long toast, used for both delete-account outcomes.
     */
    private fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreateView attaches
     * it. Maps each tapped row's type to its action.
     */
    private val mAdapter = EditProfileAdapter{
        when(it.type){
            ProfileActionType.NAME -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditName())
            }
            ProfileActionType.USERNAME -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditUserName())
            }
            ProfileActionType.EMAIL -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditEmail())
            }
            ProfileActionType.PHONE -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditPhoneNumber())
            }
            ProfileActionType.BIO -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditBio())
            }
            ProfileActionType.PASSWORD -> {
                navigateSafely(findNavController(),
                        SettingsFragmentDirections.settingsToChangePassword())
            }
            ProfileActionType.LOGOUT -> handleLogout()
            ProfileActionType.BUILD -> {
                // Reads the device RAM and the low-memory flag each time the row is tapped, and
                // shows them under the fixed version text.
                val memorySize = RAMManager.getTotalRamHumanReadable(requireActivity())
                val lite = RAMManager.isLowMemoryDevice(requireActivity())
                AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.about_lemi))
                .setMessage("Version prod build 1818 " +
                        "\nRAM $memorySize Gb, Lite mode $lite").setPositiveButton("OK") { _, _ -> }
                .create()
                .show()
            }
            ProfileActionType.PRIVACY -> {
                navigateSafely(findNavController(), GlobalNavigationDirections.globalPrivacy())
            }
            ProfileActionType.TERMS -> {
                navigateSafely(findNavController(), GlobalNavigationDirections.globalTerms())
            }
            ProfileActionType.DELETE -> {
                // The alert collects a password and passes it to handleDeleteAccount; its tag is
                // shared with showErrorMessage.
                DeleteAccountAlert.newInstance(
                        getString(R.string.delete_account_enter_password),
                        getString(R.string.delete_account),
                        getString(R.string.delete),
                        getString(R.string.cancel),
                        ::handleDeleteAccount
                ).show(childFragmentManager, FRAGMENT_DIALOG)
            }

            ProfileActionType.FAQ -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToFaq())
            }
            ProfileActionType.PRONOUNS -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToEditPronouns())
            }
            ProfileActionType.BIRTHDAY -> {
                // Returns from the click handler without a picker when no user is loaded.
                val _user = user ?: return@EditProfileAdapter
                // Seeds the picker with the stored date; null parts are passed through to
                // showMonthDayPicker unchanged.
                birthdayMonth = _user.birthdayMonth
                birthdayDay = _user.birthdayDay
                context?.showMonthDayPicker(birthdayMonth, birthdayDay) { _, _, month, day ->
                    birthdayDay = day
                    // The month from the picker is shifted by one before it is stored, so a
                    // reported 2 is saved as 3; the day is kept as given. When there is no context
                    // the picker is never built and nothing is shown.
                    birthdayMonth = month + 1
                    Log.e("dayOfMonth","" + day)
                    Log.e("month","" + (month + 1))
                    saveBirthday()
                }?.show()
            }
            ProfileActionType.HOMECITY -> {
                // The true argument is handed to the location settings screen through its
                // generated direction.
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToLocationSettings(true))
            }
            ProfileActionType.SOCIALS -> {
                navigateSafely(findNavController(), SettingsFragmentDirections.settingsToSocials())
            }
            ProfileActionType.IMAGE -> {
                // The camera and gallery choices call the inherited dispatch methods, and the
                // third callback does nothing. The sheet is shown on the activity's fragment
                // manager, not the child one.
                val editSheet = PhotosActionSheetFragment.newInstance({
                    dispatchTakePictureIntent()
                }, {
                    dispatchGalleryIntent()
                }, { }, false)
                editSheet.show(requireActivity().supportFragmentManager, editSheet.tag)
            }
        }
    }

    /**
     * Sends birthdayMonth and birthdayDay, using 0 for either when it is null, and shows the
     * spinner until the reply. On success the returned user is merged into Auth, user is reloaded
     * and the list is rebuilt so the birthday row shows the new date. On error the spinner is
     * hidden and the error text is shown, or invalid_birthday when there is none. Without a token
     * nothing happens, not even the spinner.
     */
    private fun saveBirthday() {
        val token = Auth.getToken(context) ?: return
        viewOfLayout.loadingSpinner.visibility = View.VISIBLE
        viewOfLayout.hideKeyboard()
        calls.add(ApiManager
                .changeUserBirthday(token, birthdayMonth ?: 0, birthdayDay ?: 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    println(it.birthdayDay)
                    it?.let{ u ->
                        Auth.updateUserBasedOnUniversal(requireContext(), u)
                    }
                    user = Auth.userPersonal(requireContext())
                    configureList()
                }) { error: Throwable ->
                    println(error.message)
                    viewOfLayout.loadingSpinner.visibility = View.GONE
                    val errorTxt = error.message
                    if(errorTxt != null){
                        showErrorMessage(errorTxt)
                    } else {
                        showErrorMessage(getString(R.string.invalid_birthday))
                    }
                })
    }

    /**
     * Uses the same dialog tag as the delete alert, shown in the child fragment manager.
     */
    private fun showErrorMessage(errorMsg: String) {
        val ok = getString(R.string.ok)
        val alert = OneButtonAlert.newInstance(errorMsg, ok)
        alert.show(childFragmentManager, FRAGMENT_DIALOG)
    }

    /**
     * Not private because it is passed as a function reference to DeleteAccountAlert; a null password
     * is sent as an empty one.
     */
    fun handleDeleteAccount(password: String?) {
        // With no token no request is made and no feedback is shown.
        val token = Auth.getToken(context) ?: return
        FindsAnalytics.logEvent("delete_account")
        calls.add(ApiManager
                .deleteAccount(token, password.orEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: ApiResultModels.SuccessResult ->
                    if (result.success) {
                        // Only an explicit success flag logs the user out. A false flag or a
                        // failed request both show the failure toast and keep the session.
                        showMessage(getString(R.string.delete_account))
                        handleLogout()
                    } else {
                        showMessage(getString(R.string.delete_account_failure))
                    }
                }) { error: Throwable ->
                    showMessage(getString(R.string.delete_account_failure))
                })
    }


    /**
     * Resets the analytics identity, empties the host intent, clears the activity's shared model,
     * wipes stored preferences and all of this app's notifications, then navigates to auth. The
     * host must be a MainActivity for the model clear. Preferences and notifications are skipped
     * when there is no context, but navigation still runs.
     */
    private fun handleLogout(){
        FindsAnalytics.loginWithExistingAnalytics(null)
        clearIntent()

        (activity as MainActivity).modelMap.clear()

        context?.let {
            Auth.clearAllPreferences(it)
            (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        }

        navigateSafely(findNavController(), SettingsFragmentDirections.settingsToAuth())
    }

    override fun onDestroy() {
        // Empties the inherited calls holder, which every request in this class is added to,
        // before the base class is torn down.
        calls.clear()
        super.onDestroy()
    }


    private fun clearIntent(){
        // Replaces the host activity intent's extras with an empty bundle and drops its data URI;
        // a missing activity or intent is skipped.
        activity?.intent?.replaceExtras(Bundle())
        activity?.intent?.data = null
    }

    companion object {
        /**
         * Tag for every dialog this class shows on childFragmentManager.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"
    }
}
