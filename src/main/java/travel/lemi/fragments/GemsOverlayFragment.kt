/*
 * Shows a celebration dialog with a formatted gem amount, a message and a confetti burst.
 * newInstance stores the text and amount in the fragment arguments, but keeps the two callbacks
 * only in fields. onCreateDialog reads those arguments and setDealData builds an AlertDialog
 * around the inflated gems_dialog layout. Each button runs its callback when one is set and
 * otherwise dismisses the dialog.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import travel.lemi.R
import travel.lemi.util.FormattedAmount

class GemsOverlayFragment : DialogFragment() {

    companion object {
        private const val TEXT = "text"
        private const val GEMS = "gems"

        fun newInstance(text: String, gems: Int, onView: (gemsoverlayfragment : GemsOverlayFragment) -> Unit, onViewClose: (gemsoverlayfragment : GemsOverlayFragment) -> Unit): GemsOverlayFragment {
            val fragment = GemsOverlayFragment()

            val bundle = Bundle()

            fragment.mOnView = onView
            fragment.mOnViewClose = onViewClose

            bundle.putString(TEXT, text)
            bundle.putInt(GEMS, gems)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Set by newInstance for this dialog only; a dialog the system restored has none, and its
     * buttons close it.
     */
    private var mOnView: ((gemsoverlayfragment: GemsOverlayFragment) -> Unit)? = null

    /**
     * Same lifetime as mOnView; the close image uses it.
     */
    private var mOnViewClose: ((gemsoverlayfragment: GemsOverlayFragment) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments, getString gives null text and getInt gives 0 gems.
        val args = arguments ?: Bundle()

        return setDealData(args.getString(TEXT), args.getInt(GEMS))
    }

    private fun setDealData(text: String?, gems: Int) : Dialog {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.gems_dialog, null)

        // The amount is widened to Long for FormattedAmount.
        dialogView.findViewById<TextView>(R.id.gems).text = FormattedAmount.getFormattedGem(gems.toLong())
        dialogView.findViewById<TextView>(R.id.text).text = text
        dialogView.findViewById<TextView>(R.id.tv_emoji).text = getEmojiByUnicode(0x1F389)

        dialogView.findViewById<Button>(R.id.wallet_button).setOnClickListener {
            // Because invoke returns non-null Unit, dismiss runs only when no callback is set, so
            // a supplied callback must close the dialog itself.
            mOnView?.invoke(this) ?: dismiss()
        }

        dialogView.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            mOnViewClose?.invoke(this) ?: dismiss()
        }

        // The listener fires on every window focus change, so confetti starts again each time
        // focus returns; the safe calls skip all of this when the layout has no KonfettiView.
        dialogView.findViewById<KonfettiView>(R.id.viewKonfetti)?.viewTreeObserver?.addOnWindowFocusChangeListener {
            // The width is read when the listener fires, after layout. The emitter spans from 50
            // px left of the view to 50 px past its right edge, 50 px above the top. It streams
            // for 2000 ms, and each particle lives up to 2000 ms and fades out.
            dialogView.findViewById<KonfettiView>(R.id.viewKonfetti)
                .build()
                .addColors(Color.GRAY, Color.BLUE, Color.GREEN)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12))
                .setPosition(-50f, dialogView.findViewById<KonfettiView>(R.id.viewKonfetti)
                    .width + 50f, -50f, -50f)
                .streamFor(300, 2000L)
        }

        val builder = AlertDialog.Builder(requireContext()).setView(dialogView)

        val alertDialog = builder.create()
        // A transparent window background keeps the default dialog frame from showing around the
        // custom layout.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return alertDialog
    }

    /**
     * Character.toChars yields two chars for a code point outside the basic plane, so the String
     * holds that surrogate pair.
     */
    fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }
}
