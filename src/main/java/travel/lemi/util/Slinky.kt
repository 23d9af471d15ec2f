/*
 * Turns the text of a TextView into tappable links and routes each tap to callbacks the caller
 * supplies. `link` adds only @username spans and gives them a site prefix. `process` adds web URL,
 * email and @username spans, and can first delete web URLs from the text. Both install a
 * TextViewLinkHandler whose onLinkClick sorts a tapped URL into one of the callbacks. Both then
 * finish in stripUnderlines, which rebuilds the text with URLSpanNoUnderline spans, writes it back
 * to the view and returns it.
 */
package travel.lemi.util

import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Log
import android.util.Patterns
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.regex.Pattern
import travel.lemi.R

class Slinky {

    companion object {

        const val isRichLinkEnabled = true

        private val webUrlPattern =
            Pattern.compile("(^|[ \\t\\r\\n])((ftp|http|https|gopher|mailto|news|nntp|telnet|wais|file|prospero|aim|webcal):(([A-Za-z0-9\$_.+!*(),%;/?:@&~=-])|%[A-Fa-f0-9]{2}){2,}(#([a-zA-Z0-9][a-zA-Z0-9\$_.+!*(),;/?:@&~=%-]*))?([A-Za-z0-9\$_+!*();/?:~-]))")

        /**
         * Group 1 is the name without the @, which the transform filter in `link` passes on.
         */
        private val userNamePattern = Pattern.compile("@([A-Za-z0-9_.-]+)")

        fun link(
            textView: TextView,
            goToUser: (username: String) -> Unit,
            goToURL: ((url: String) -> Unit)? = null
        ): CharSequence {

            val transformer = Linkify.TransformFilter { match, _ -> match.group(1) }

            Linkify.addLinks(
                textView,
                userNamePattern,
                "https://tripshare.example/",
                null,
                transformer
            )

            textView.setLinkTextColor(ContextCompat.getColor(textView.context, R.color.greenMention))

            textView.movementMethod = object : TextViewLinkHandler() {
                override fun onLinkClick(url: String) {
                    // A single path segment after the scheme is a username; anything longer is a regular link
                    val isInternal = url.replace("https://tripshare.example/", "")
                        .split("/").count() > 1

                    // Clears any click listener on the TextView before the tap is routed.
                    textView.setOnClickListener(null)

                    if (!isInternal) {
                        goToUser(url.replace("https://tripshare.example/", ""))
                    } else {
                        goToURL?.invoke(url)
                    }
                }
            }

            return stripUnderlines(textView)
        }

        /**
         * Deletes every web URL match from the text, including the whitespace captured before it,
         * and trims the ends.
         */
        private fun doRichLink(textView: TextView) {
            val matcher = webUrlPattern.matcher(textView.text.toString())
            textView.text = matcher.replaceAll("").trim()
        }

        fun process(
            textView: TextView,
            goToUser: (username: String) -> Unit,
            openDialer: (number: String) -> Unit,
            sendEmail: (address: String) -> Unit,
            goToURL: ((url: String) -> Unit)? = null,
            isRichLink: Boolean = false
        ): CharSequence {

            // Runs before addLinks so the removed URLs never receive spans.
            if (isRichLink) {
                doRichLink(textView)
            }

            Linkify.addLinks(textView, webUrlPattern, null, null, null)
            Linkify.addLinks(textView, Patterns.EMAIL_ADDRESS, null, null, null)
            Linkify.addLinks(textView, userNamePattern, null, null, null)

            textView.setLinkTextColor(ContextCompat.getColor(textView.context, R.color.greenMention))

            val linkHandler = object : TextViewLinkHandler() {
                override fun onLinkClick(url: String) {

                    // matches() needs the whole URL to fit, so "@alice" counts as a username but
                    // an email address does not, since it doesn't start with @.
                    val isUsername = userNamePattern.matcher(url).matches()
                    val isEmail = Patterns.EMAIL_ADDRESS.matcher(url).matches()

                    when {
                        isUsername -> {
                            // trim drops whitespace carried over from the match, and removePrefix
                            // leaves the bare name.
                            goToUser(url.toString().trim().removePrefix("@"))
                        }
                        isEmail -> {
                            sendEmail(url.toString().trim())
                        }
                        else -> {
                            // trim removes the leading whitespace that web URL matches can carry.
                            goToURL?.invoke(url.toString().trim())
                        }
                    }
                }
            }

            textView.movementMethod = linkHandler

            return stripUnderlines(textView)
        }

        /**
         * Swaps each URLSpan for a URLSpanNoUnderline over the same range, adds one more
         * URLSpanNoUnderline per web URL match, sets the result on the view and returns the view's
         * text.
         */
        private fun stripUnderlines(textView: TextView): CharSequence {
            val s = textView.text
            val strBuilder = SpannableString(s)
            val spans = strBuilder.getSpans(0, strBuilder.length, URLSpan::class.java)
            for (span in spans) {
                val start = strBuilder.getSpanStart(span)
                val end = strBuilder.getSpanEnd(span)
                strBuilder.removeSpan(span)
                strBuilder.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
            }
            // A link that occurs several times is spanned only at its last occurrence; if it isn't
            // found, the positions are -1, setSpan throws, and the error is logged and skipped.
            for (link in extractLinks(strBuilder.toString())) {
                val positions = extractIndexOfLinks(strBuilder.toString(), link)
                val urlSpan = URLSpanNoUnderline(link)
                try {
                    strBuilder.setSpan(urlSpan, positions[0], positions[1], 0)
                } catch (e: Exception) {
                    Log.e("Slinky", "Error stripping lines: ${e.message}")
                }
            }
            textView.text = strBuilder
            return textView.text
        }

        /**
         * Returns each web URL match in text order, leading whitespace included, or an empty array
         * when there is none.
         */
        fun extractLinks(text: String): Array<String> {
            val links = ArrayList<String>()
            val matcher = webUrlPattern.matcher(text)
            while (matcher.find()) {
                val urlStr = matcher.group()
                links.add(urlStr)
            }
            return links.toTypedArray()
        }

        // Returns the position of the last occurrence of the link, or -1s when it isn't found
        private fun extractIndexOfLinks(originalText: String, linkToFind: String): IntArray {
            val pattern = Pattern.compile(Pattern.quote(linkToFind))
            val matcher = pattern.matcher(originalText)
            var indexOfLinkText = intArrayOf(-1, -1)

            while (matcher.find()) {
                val startIndex = matcher.start()
                val endIndex = matcher.end()
                // Later matches overwrite earlier ones, and the stored end is the match end.
                indexOfLinkText = intArrayOf(startIndex, endIndex)
            }
            return indexOfLinkText
        }


    }

}
