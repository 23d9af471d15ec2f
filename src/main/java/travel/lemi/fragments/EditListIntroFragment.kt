/*
 * Edits a list's long description. onCreateView reads the list from the fragment arguments and
 * fills an EditText with it, and the done menu's save item sends the edited text through
 * ApiManager.changeListIntro, navigating back on success. While the request runs a spinner
 * replaces the text field; on failure the two swap back so the user can retry.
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
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.Auth
import travel.lemi.models.LemiList
import travel.lemi.util.ExceptionUtil
import travel.lemi.util.hideKeyboard

class EditListIntroFragment : Fragment() {
  /**
   * Holds pending API subscriptions; clearing it in onDestroy disposes them so their callbacks
   * stop touching this fragment's views.
   */
  private val calls = CompositeDisposable()
  private lateinit var viewOfLayout: View
  private lateinit var list: LemiList

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    viewOfLayout = inflater.inflate(R.layout.fragment_edit_list_intro, container, false)

    setHasOptionsMenu(true)

    // Missing arguments become an empty Bundle, so fromBundle throws IllegalArgumentException for
    // the absent "list" key.
    val args = this.arguments ?: Bundle()
    list = EditListIntroFragmentArgs.fromBundle(args).list

    val intro = viewOfLayout.findViewById<EditText>(R.id.intro)
    intro.setText(list.longDescription)

    return viewOfLayout
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.done, menu)
    super.onCreateOptionsMenu(menu, inflater)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.save) {
      // Without a token the save item is still consumed, because true is returned below, but
      // nothing is sent and the screen stays.
      val token = Auth.getToken(context)
      if (token != null) {
        viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.VISIBLE
        viewOfLayout.findViewById<EditText>(R.id.intro).visibility = View.GONE

        hideKeyboard(viewOfLayout)

        // The hidden field still holds its text, since GONE does not clear it. The call runs on
        // the io scheduler, and its callbacks run on the main thread, so they can update views.
        calls.add(ApiManager.changeListIntro(token, list._id, viewOfLayout.findViewById<EditText>(R.id.intro).text.toString())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            findNavController().navigateUp()
          }) { error ->
            ExceptionUtil.handleError(error)
            println(error.message)
            // Restores the editable state after a failed save so the text can be resubmitted.
            viewOfLayout.findViewById<ProgressBar>(R.id.loadingSpinner).visibility = View.GONE
            viewOfLayout.findViewById<EditText>(R.id.intro).visibility = View.VISIBLE
          })
      }

      return true
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onDestroy() {
    calls.clear()
    super.onDestroy()
  }
}
