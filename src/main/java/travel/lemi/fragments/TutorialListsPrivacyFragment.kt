/*
 * Shows the tutorial step where a user picks the privacy of a list, then saves that choice through
 * the API and moves on to the list screen. The three radio buttons call refreshPrivacyRadios,
 * which keeps one button checked, updates the info text and sets the isPrivate and isRestricted
 * flags. The Next button sends those flags, with the list's id and title, in one request. On
 * success it reads the navigation arguments again to choose the destination. Pending requests sit
 * in a CompositeDisposable that is cleared in onDestroy.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_tutorial_lists_privacy.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.models.ListPrivacy
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely

class TutorialListsPrivacyFragment : Fragment() {

    /**
     * Lazy so that getString runs only on first use, when the fragment is attached;
     * refreshPrivacyRadios in onViewCreated is the first reader.
     */
    private val publicInfo by lazy { getString(R.string.public_setting_information) }
    private val followMeInfo by lazy { getString(R.string.follow_me_setting_information) }
    private val onlyMeInfo by lazy { getString(R.string.only_me_setting_information) }

    /**
     * The two flags encode the choice as public = false/false, followers = true/true and only me =
     * true/false; the start values match the public default.
     */
    private var isPrivate = false
    private var isRestricted = false

    /**
     * Collects in-flight API subscriptions so onDestroy can dispose them together.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial_lists_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments an empty Bundle is passed, and fromBundle then throws because the
        // required "list" key is missing.
        val list = TutorialListsPrivacyFragmentArgs.fromBundle(arguments ?: Bundle()).list

        // Set up the 'Next' button that calls API to update the list privacy
        view.btn_privacy_next.setOnClickListener {
            callApiToUpdatePrivacy(list)
        }

        // Null selects public as the default without touching the other radios or the flags, which
        // already hold the public values.
        refreshPrivacyRadios(view, null)
        initRadioButtons(view)
    }

    /**
     * Sends the current flags with the list's existing title, so only the privacy changes; with no
     * token it returns before logging analytics or calling the API.
     */
    private fun callApiToUpdatePrivacy(list: LemiList) {
        // Early exit if there is no valid auth token
        val token = Auth.getToken(context) ?: return

        // Analytics
        FindsAnalytics.logEvent("tutorial_change_list_privacy")

        // The request runs on the IO scheduler and its result is handled on the main thread, which
        // the navigation calls below need.
        calls.add(
            ApiManager.changeListTitleAndPrivacy(token, list._id, list.title, isPrivate, isRestricted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Arguments are read at success time; both flags default to true when absent.
                    val isFromProfile =
                        TutorialListsPrivacyFragmentArgs.fromBundle(arguments ?: Bundle()).isFromProfile
                    val isFromList =
                        TutorialListsPrivacyFragmentArgs.fromBundle(arguments ?: Bundle()).isFromList
                    // isFromProfile is tested first, so when both flags are true (including the
                    // defaults) the profile branch wins.
                    if (isFromProfile) {
                        val bundle = Bundle()
                        // The id comes from the list returned by the server, not the one passed
                        // in.
                        bundle.putString("list_id", it._id)
                        bundle.putString("scroll_to_card", null)

                        // Pops back to profileFragment without removing it, so back from the list
                        // returns to the profile.
                        findNavController().navigateSafely(
                            R.id.listFragment,
                            bundle,
                            NavOptions.Builder()
                                .setPopUpTo(R.id.profileFragment, false, false)
                                .build()
                        )
                    } else if (isFromList) {
                        // The list entry uses the SecondList action and all other cases use the
                        // List action; both take the id plus empty optional arguments.
                        findNavController().navigateSafely(
                            TutorialListsPrivacyFragmentDirections.tutorialListsPrivacyToSecondList(
                                it._id,
                                null,
                                false,
                                null,
                                null
                            )
                        )
                    } else {
                        findNavController().navigateSafely(
                            TutorialListsPrivacyFragmentDirections.tutorialListsPrivacyToList(
                                it._id,
                                null,
                                false,
                                null,
                                null
                            )
                        )
                    }

                }, { error ->
                    ExceptionUtil.handleError(error)
                })
        )
    }

    /**
     * A listener acts only when its button ends up checked after the click.
     */
    private fun initRadioButtons(view: View) {
        view.tutorial_privacy_me.setOnClickListener {
            if (view.tutorial_privacy_me.isChecked) refreshPrivacyRadios(
                view,
                ListPrivacy.IsMe
            )
        }
        view.tutorial_privacy_following.setOnClickListener {
            if (view.tutorial_privacy_following.isChecked) refreshPrivacyRadios(
                view,
                ListPrivacy.IsFollowing
            )
        }
        view.tutorial_privacy_public.setOnClickListener {
            if (view.tutorial_privacy_public.isChecked) refreshPrivacyRadios(
                view,
                ListPrivacy.IsPublic
            )
        }
    }

    /**
     * Each branch sets every button explicitly, so the fragment alone keeps exactly one checked.
     */
    private fun refreshPrivacyRadios(view: View, listPrivacy: ListPrivacy?) {
        when (listPrivacy) {
            null -> {
                view.tutorial_privacy_public.isChecked = true
                view.tv_privacy_info.text = publicInfo
            }
            ListPrivacy.IsPublic -> {
                view.tutorial_privacy_public.isChecked = true
                view.tutorial_privacy_following.isChecked = false
                view.tutorial_privacy_me.isChecked = false
                view.tv_privacy_info.text = publicInfo
                isPrivate = false
                isRestricted = false
            }
            ListPrivacy.IsFollowing -> {
                view.tutorial_privacy_following.isChecked = true
                view.tutorial_privacy_me.isChecked = false
                view.tutorial_privacy_public.isChecked = false
                view.tv_privacy_info.text = followMeInfo
                isPrivate = true
                isRestricted = true
            }
            ListPrivacy.IsMe -> {
                view.tutorial_privacy_me.isChecked = true
                view.tutorial_privacy_public.isChecked = false
                view.tutorial_privacy_following.isChecked = false
                view.tv_privacy_info.text = onlyMeInfo
                isPrivate = true
                isRestricted = false
            }
        }
    }

    /**
     * Clearing disposes pending requests, so no success callback navigates after the fragment is
     * gone.
     */
    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }
}
