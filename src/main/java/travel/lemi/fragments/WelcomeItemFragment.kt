/*
 * Shows one page of a four-page welcome carousel, chosen by the position that newInstance stores
 * in the fragment arguments. onCreateView inflates the layout and reads that position.
 * onViewCreated sets the background, logo and message for positions 0 to 3, then textWordColor
 * tints one phrase with the colour at the same index of array_dot_active. Page 0 hides its message
 * and requests a city name on an IO thread, fills the text on the main thread from the result or a
 * fallback string, then fades it in. The request is held in calls and cleared in onDestroyView.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.welcome_item.view.*
import travel.lemi.R
import travel.lemi.api.ApiManager
import travel.lemi.api.ApiResultModels

class WelcomeItemFragment : Fragment() {

    /**
     * Assigned in onCreateView; any use before then throws because it is lateinit.
     */
    private lateinit var viewOfLayout: View
    /**
     * Null only when the fragment has no arguments; then no page branch matches and the views keep
     * their layout defaults.
     */
    private var position: Int? = null
    /**
     * Kept so resetAnimation can cancel a fade that is still running.
     */
    private var alphaAnimation: AlphaAnimation? = null

    /**
     * Holds the city-name request so it can be dropped when the view goes away.
     */
    private val calls = CompositeDisposable()

    companion object {

        private const val POSITION = "position"

        // The position travels in the arguments Bundle, so it is read back from there in
        // onCreateView rather than kept in a field.
        fun newInstance(position: Int): WelcomeItemFragment {
            val fragment = WelcomeItemFragment()
            val bundle = Bundle()
            bundle.putInt(POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        viewOfLayout = inflater.inflate(R.layout.welcome_item, container, false)
        // Bundle.getInt falls back to 0 when the key is missing, so a bundle without it shows the
        // first page.
        position = arguments?.getInt(POSITION)
        return viewOfLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancels any earlier fade on tv_message before new content is set.
        resetAnimation()

        // the first page's message stays hidden until the city name has been loaded
        viewOfLayout.tv_message.visibility = if (position == 0) View.GONE else View.VISIBLE

        if (position == 0) {
            getCityName()
        }

        when (position) {
            // first
            0 -> {
                viewOfLayout.ivBackground.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_background_1) })
                viewOfLayout.ivLogo.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_logo_1) })
            }

            // second
            1 -> {
                viewOfLayout.ivBackground.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_background_2) })
                viewOfLayout.ivLogo.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_logo_2) })
                viewOfLayout.tv_message.text = context?.getString(R.string.welcome_screen2_text)
                // The text is read back from the view so the span offsets match exactly what is
                // displayed.
                val screenText = viewOfLayout.tv_message.text.toString()
                val highLightedPart = getString(R.string.welcome_highlight_2)
                textWordColor(screenText, highLightedPart)
            }

            // third
            2 -> {
                viewOfLayout.ivBackground.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_background_3) })
                viewOfLayout.ivLogo.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_logo_3) })
                viewOfLayout.tv_message.text = context?.getString(R.string.welcome_screen3_text)
                val screenText = viewOfLayout.tv_message.text.toString()
                val highLightedPart = getString(R.string.welcome_highlight_3)
                textWordColor(screenText, highLightedPart)
            }

            // fourth
            3 -> {
                viewOfLayout.ivBackground.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_background_4) })
                viewOfLayout.ivLogo.setImageDrawable(
                    context?.let { ContextCompat.getDrawable(it, R.drawable.welcome_logo_4) })
                viewOfLayout.tv_message.text = context?.getString(R.string.welcome_screen5_text)
                val screenText = viewOfLayout.tv_message.text.toString()
                val highLightedPart = getString(R.string.welcome_highlight_5)
                textWordColor(screenText, highLightedPart)
            }
        }
    }

    /**
     * Colours the first occurrence of word. For example, sentence "Visit Rome" and word "Rome"
     * give start 6 and end 10, so characters 6 to 9 are tinted. If word is not found, indexOf
     * returns -1 and the text stays as it is.
     */
    private fun textWordColor(sentence: String, word: String) {
        val tv = SpannableStringBuilder()
        val wordStartIndex = sentence.indexOf(word)
        if (wordStartIndex > -1) {
            val wordEndIndex = wordStartIndex + word.length
            val wordToSpan = SpannableString(sentence)
            val colors = resources.getIntArray(R.array.array_dot_active)
            // Indexes the colour array by page, so the array needs at least position + 1 entries.
            val color = colors[position!!]
            // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span does not take the
            // colour.
            wordToSpan.setSpan(ForegroundColorSpan(color), wordStartIndex, wordEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.append(wordToSpan)
            viewOfLayout.tv_message.setText(tv, TextView.BufferType.SPANNABLE)
        }
    }

    override fun onDestroyView() {
        // clear, unlike dispose, disposes the pending request but leaves the container usable if
        // the view is created again.
        calls.clear()
        super.onDestroyView()
    }

    /**
     * Makes the message visible, then fades it from alpha 0 to 1 over 1000 ms.
     */
    private fun startAnimation() {
        viewOfLayout.tv_message.visibility = View.VISIBLE
        alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation?.apply {
            duration = 1000
        }
        viewOfLayout.tv_message.startAnimation(alphaAnimation)
    }

    private fun resetAnimation() {
        alphaAnimation?.cancel()
        viewOfLayout.tv_message.clearAnimation()
    }

    private fun getCityName() {
        calls.add (
            ApiManager.getCityName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    viewOfLayout.tv_message.text = context?.getString(R.string.welcome_screen1_text,
                        result.city)
                    val screenText = viewOfLayout.tv_message.text.toString()
                    val highLightedPart = getString(R.string.welcome_highlight_1)
                    textWordColor(screenText, highLightedPart)
                    // The fade starts only after the final spanned text is in place.
                    startAnimation()
                }) { throwable ->
                    if (context != null) {
                        // On failure, the your_city string is put into the message in place of a
                        // real city name.
                        viewOfLayout.tv_message.text = context?.getString(R.string.welcome_screen1_text,
                            getString(R.string.your_city))
                        val screenText = viewOfLayout.tv_message.text.toString()
                        val highLightedPart = getString(R.string.welcome_highlight_1)
                        textWordColor(screenText, highLightedPart)
                        startAnimation()
                    }
                }
        )
    }
}
