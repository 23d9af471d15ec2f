/*
 * Shows that the user is a member of a group and offers a leave button that opens a two-button
 * confirmation dialog. The group name is read from the navigation arguments in onCreate, before
 * any view exists, and is later formatted into both the header text and the dialog message.
 * onCreateView stores the inflated layout in viewOfLayout, and onViewCreated and setGroupName read
 * it from there.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import travel.lemi.R
import travel.lemi.util.OneButtonAlert
import travel.lemi.util.TwoButtonAlert

class GroupMemberSuccessFragment : Fragment() {

    /**
     * Set in onCreate, so it is ready before setGroupName or the click listener read it.
     */
    private lateinit var groupName: String
    private lateinit var viewOfLayout: View
    private val calls = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the empty Bundle makes fromBundle throw IllegalArgumentException, so
        // the fragment fails at creation instead of showing a blank name.
        groupName = GroupMemberSuccessFragmentArgs.fromBundle(arguments ?: Bundle()).groupName

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viewOfLayout = inflater.inflate(R.layout.fragment_group_success, container, false)

        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setGroupName()

        viewOfLayout.findViewById<Button>(R.id.leaveButton).setOnClickListener{
            // Shown through childFragmentManager under FRAGMENT_DIALOG, so the dialog belongs to
            // this fragment.
            TwoButtonAlert.newInstance(
                    "",
                    getString(R.string.leave_group_message, groupName),
                    getString(R.string.leave),
                {

                },
                getString(R.string.cancel),
                {

                })
                .show(childFragmentManager, FRAGMENT_DIALOG)
        }



    }

    private fun setGroupName(){
        viewOfLayout.findViewById<TextView>(R.id.groupName).text = getString(R.string.you_are_a_member_of_finds, groupName)
    }

    override fun onDestroy() {
        // clear disposes the tracked subscriptions but keeps the container usable, unlike dispose.
        calls.clear()
        super.onDestroy()
    }

    private fun showErrorMessage(errorMsg:String){
        OneButtonAlert.newInstance(errorMsg, getString(R.string.ok))
                .show(childFragmentManager, FRAGMENT_DIALOG)
    }

    companion object {
        /**
         * Both the leave dialog and the error alert use this tag.
         */
        private const val FRAGMENT_DIALOG = "dialog_alert"

    }
}
