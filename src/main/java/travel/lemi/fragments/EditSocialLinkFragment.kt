/*
 * Edits one social link of the stored user, choosing which link from the type navigation argument.
 * onCreateView prefills the text field from the matching stored field. The save item then sends
 * the trimmed text together with the server field name. A valid reply triggers a second request
 * that reloads the full user, stores it and navigates up. An invalid reply or any error shows the
 * problem and brings the input back. Both requests go into the same CompositeDisposable, which is
 * cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import travel.lemi.App
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.SocialsActionType
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.hideKeyboard

class EditSocialLinkFragment : Fragment() {

    /**
     * Set once in onCreateView from the arguments and read again when saving, so both steps agree
     * on which link is edited.
     */
    private var type : String? = null

    private lateinit var viewOfLayout: View
    /**
     * Holds both the update request and the follow-up user reload.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewOfLayout = inflater.inflate(R.layout.fragment_edit_social_link, container, false)
        setHasOptionsMenu(true)
        var bundle = arguments
        // arguments is null when the fragment is opened without a bundle, so an empty one is
        // passed to fromBundle instead.
        if (bundle==null) {
            bundle = Bundle()
        }
        val args = EditSocialLinkFragmentArgs.fromBundle(bundle)
        type = args.type
        val user = Auth.userPersonal(context)
        // Each check compares case-insensitively with the enum's string, so "facebook" and
        // "FACEBOOK" both match. A null type matches none of them, and the field keeps its layout
        // text. With no stored user, the matching branch sets null text, which shows an empty
        // field.
        if (type.equals(SocialsActionType.FACEBOOK.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_facebook)
        }
        if (type.equals(SocialsActionType.INSTAGRAM.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_instagram)
        }
        if (type.equals(SocialsActionType.TWITTER.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_twitter)
        }
        if (type.equals(SocialsActionType.YOUTUBE.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_youtube)
        }
        if (type.equals(SocialsActionType.TIKTOK.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_tiktok)
        }
        if (type.equals(SocialsActionType.SNAPCHAT.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_snapchat)
        }
        if (type.equals(SocialsActionType.LINKEDIN.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_linkedin)
        }
        if (type.equals(SocialsActionType.PINTEREST.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_pinterest)
        }
        if (type.equals(SocialsActionType.WEBSITE.toString(),ignoreCase = true)) {
            viewOfLayout.findViewById<EditText>(R.id.name).setText(user?.social_website)
        }
        return viewOfLayout
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.done, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                val token = Auth.getToken(context)
                // Without a token nothing happens, but true is still returned so the tap counts as
                // handled.
                if (token!=null) {
                    viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
                    // The input is hidden while the request runs, and every failure path makes it
                    // visible again.
                    viewOfLayout.findViewById<EditText>(R.id.name).visibility = View.GONE
                    hideKeyboard(viewOfLayout)
                    // The same checks as in onCreateView pick the field name sent to the server;
                    // for example, an INSTAGRAM type sends "social_instagram".
                    if (type.equals(SocialsActionType.FACEBOOK.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_facebook")
                    }
                    if (type.equals(SocialsActionType.INSTAGRAM.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_instagram")
                    }
                    if (type.equals(SocialsActionType.TWITTER.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_twitter")
                    }
                    if (type.equals(SocialsActionType.YOUTUBE.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_youtube")
                    }
                    if (type.equals(SocialsActionType.TIKTOK.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_tiktok")
                    }
                    if (type.equals(SocialsActionType.SNAPCHAT.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_snapchat")
                    }
                    if (type.equals(SocialsActionType.LINKEDIN.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_linkedin")
                    }
                    if (type.equals(SocialsActionType.PINTEREST.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_pinterest")
                    }
                    if (type.equals(SocialsActionType.WEBSITE.toString(),ignoreCase = true)) {
                        apiSocials(token,"social_website")
                    }
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Here type is the server field name, shadowing the property that holds the navigation
     * argument. The text is trimmed before sending, so "  abc " goes out as "abc".
     */
    private fun apiSocials(token : String, type : String) {
        calls.add(
            ApiManager.changeSocialsLink(token,viewOfLayout.findViewById<EditText>(R.id.name).text.toString().trim(),type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.isValid) {
                            // The update reply is checked only for isValid and error, so the user
                            // is fetched again to refresh the stored copy before leaving. This
                            // nested request also joins calls, so onDestroy can dispose it too.
                            calls.add(
                                ApiManager.getMe(token).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        { user ->
                                            Auth.updateUserBasedOnUniversal(requireContext(),user)
                                            // Runs after the stored user is replaced, so the
                                            // previous screen reads the new link.
                                            findNavController().navigateUp()
                                        },
                                        { error ->
                                            ExceptionUtil.handleError(error)
                                            // Success leaves the screen, but this path stays on
                                            // it, so the loading state must be undone to allow
                                            // another save.
                                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                                            viewOfLayout.findViewById<EditText>(R.id.name).visibility = View.VISIBLE
                                        }
                                    ))

                        } else {
                            // The toast uses App.context and shows result.error as its message.
                            Toast.makeText(App.context,result.error,Toast.LENGTH_SHORT).show()
                            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                            viewOfLayout.findViewById<EditText>(R.id.name).visibility = View.VISIBLE
                        }
                    },
                    { error ->
                        ExceptionUtil.handleError(error)
                        println(error.message)
                        // Same restore as the other failure paths, done after the error has been
                        // passed to ExceptionUtil and printed.
                        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
                        viewOfLayout.findViewById<EditText>(R.id.name).visibility = View.VISIBLE
                    }
                ))
    }

    override fun onDestroy() {
        // Disposes both the update and any reload still running, so their callbacks do not reach
        // the view after destruction.
        calls.clear()
        super.onDestroy()
    }
}
