/*
 * Lets the user name a new list during the tutorial and creates that list through the API once
 * Next is pressed. The request runs on an IO thread, and its result comes back on the main thread.
 * On success, the fragment reads its navigation arguments and moves to the privacy step, passing
 * on the created list along with the flags and card it received. Each request's subscription is
 * kept in `calls` and disposed when the fragment is destroyed.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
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
import travel.lemi.util.FindsAnalytics
import travel.lemi.util.navigateSafely

class TutorialListsNameFragment : Fragment() {

    /**
     * Collects the subscription from every create request so that `onDestroy` can cancel any still
     * in flight; `clear()` disposes them but keeps the container usable.
     */
    private val calls = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tutorial_lists_name, container, false)
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)

        root.findViewById<Button>(R.id.btn_next).setOnClickListener {
            val listTitle = root.findViewById<EditText>(R.id.tv_listTitle).text.toString()
            // An empty title never reaches the API; the user gets a short toast instead.
            if(listTitle.isNotEmpty())
                handleApiCall(listTitle)
            else
                Toast.makeText(requireContext(), getString(R.string.enter_list_name), Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleApiCall(listTitle: String) {
        // Without a token, the click does nothing: no request is sent and no analytics event is
        // logged.
        val token = Auth.getToken(context) ?: return

        // The event is logged before the request starts, so it is counted even when list creation
        // fails.
        FindsAnalytics.logEvent("tutorial_list_name")

        val apiInstance = ApiManager.createList(token, listTitle, false, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                // onSuccess: List created successfully
                val isFromProfile = TutorialListsNameFragmentArgs.fromBundle(arguments ?: Bundle()).isFromProfile

                // Each argument is read from `arguments`, or from an empty bundle when there are
                // none, in which case the defaults are true, true and null.
                val isFromList = TutorialListsNameFragmentArgs.fromBundle(arguments ?: Bundle()).isFromList

                val card = TutorialListsNameFragmentArgs.fromBundle(arguments ?: Bundle()).card

                // The created list is forwarded along with the same `isFromProfile`, `isFromList`
                // and `card` values this fragment was opened with.
                findNavController().navigateSafely(TutorialListsNameFragmentDirections.tutorialListsNameToTutorialListsPrivacy(list, isFromProfile, isFromList, card))

            }, { error ->
               ExceptionUtil.handleError(error)
            })

        calls.add(apiInstance)
    }

    override fun onDestroy() {
        // Disposing here stops the success and error callbacks from running after the fragment is
        // destroyed.
        calls.clear()
        super.onDestroy()
    }
}
