/*
 * Shows one loyalty card in a bottom sheet: its name, tier, perks, point count with a progress
 * bar, the current tier's progress text and a business picture, all coloured from the card's
 * tintColor at several brightness levels. newInstance puts the card in the arguments and keeps
 * three callbacks in fields. onCreateView reads the card back from the arguments, and each of the
 * three cards runs its callback and then closes the sheet. onCreateDialog makes the sheet open
 * fully expanded each time it is shown.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import travel.lemi.R
import travel.lemi.models.LoyaltyCards
import travel.lemi.util.colorWithBrightness
import travel.lemi.util.Temple

@Suppress("unused")
class LoyaltyCardsTiersActionSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The listener runs once the dialog is shown, when the design_bottom_sheet view exists,
        // and sets the behaviour to expanded so the whole sheet is visible at once.
        dialog.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            // The `!!` throws if the dialog's layout has no view with this id.
            val bottomSheet: View = d.findViewById(travel.lemi.R.id.design_bottom_sheet)!!
            val behaviour = BottomSheetBehavior.from(bottomSheet)
            behaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(
            R.layout.fragment_loyalty_cards_tiers_action_sheet,
            container,
            false
        )
        // Each read of loyaltyCards goes back to the arguments, so a fragment built without
        // newInstance throws here on its first access.
        val tvTierTitle = view.findViewById<View>(R.id.tvTierTitle) as TextView
        tvTierTitle.text = loyaltyCards.name

        // firstOrNull takes the first tier whose current flag is set; if no tier is current, null
        // is passed as the format argument.
        val tier = loyaltyCards.tiers.firstOrNull { it.current }
        val tvTierPoints = view.findViewById<View>(R.id.tvTierPoints) as TextView
        tvTierPoints.text = getString(R.string.you_re_php_from_the_next, tier?.progress)

        val iconTierClose: ImageView = view.findViewById(R.id.ImgTierClose)
        iconTierClose.setOnClickListener { dismiss() }

        val cardViewBusinessDetails: CardView = view.findViewById(R.id.cardTierBenefits)
        // The callback runs before dismiss, while the fragment is still attached.
        cardViewBusinessDetails.setOnClickListener {
            onTierBenefits?.invoke()
            dismiss()
        }

        val cardViewBusinessDetails2: CardView = view.findViewById(R.id.cardViewBusinessDetails)
        cardViewBusinessDetails2.setOnClickListener {
            onViewBusiness?.invoke()
            dismiss()
        }

        val cardQRCodePhone: CardView = view.findViewById(R.id.cardQRCodePhone)
        cardQRCodePhone.setOnClickListener {
            onQRCode?.invoke()
            dismiss()
        }

        val tvTier = view.findViewById<TextView>(R.id.tvTier)
        tvTier.text = loyaltyCards.tier

        val tvPurchase = view.findViewById<TextView>(R.id.tvPurchase)
        tvPurchase.text = loyaltyCards.perks

        val progressTier = view.findViewById<ProgressBar>(R.id.progressTier)

        // The max is changed only when pointsForNextTier is non-null, otherwise the bar keeps the
        // max it already has; for example, with max 500 and 200 points the bar is 40% full.
        loyaltyCards.pointsForNextTier?.let { progressTier.max = it.toInt() }

        progressTier.progress = loyaltyCards.points

        val points = view.findViewById<TextView>(R.id.pointsTier)
        points.text = loyaltyCards.points.toString()

        // The whole progress drawable is first tinted with the colour after
        // colorWithBrightness(0.2f), and then progressTintList gives the progress part the
        // unchanged colour; Color.parseColor throws IllegalArgumentException if tintColor is not a
        // colour string it accepts.
        DrawableCompat.setTint(
            progressTier.progressDrawable,
            Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.2f)
        )

        progressTier.progressTintList =
            ColorStateList.valueOf(Color.parseColor(loyaltyCards.tintColor))

        // The background uses brightness 0.42f and the small gem uses 0.4f, while the texts and
        // the main gem use the parsed colour unchanged.
        val llBackTierColors = view.findViewById<LinearLayout>(R.id.llBackTierColors)
        llBackTierColors.setBackgroundColor(
            Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.42f)
        )

        tvTier.setTextColor(Color.parseColor(loyaltyCards.tintColor))
        tvPurchase.setTextColor(Color.parseColor(loyaltyCards.tintColor))
        points.setTextColor(Color.parseColor(loyaltyCards.tintColor))

        val ImgSilverGem = view.findViewById<ImageView>(R.id.ImgSilverGem)
        ImgSilverGem.setColorFilter(Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.4f))

        val ImgSilverGemMain = view.findViewById<ImageView>(R.id.ImgSilverGemMain)
        ImgSilverGemMain.setColorFilter(Color.parseColor(loyaltyCards.tintColor))

        val business = loyaltyCards.picture

        val ImageView = view.findViewById<ImageView>(R.id.ImgTierBusiness)
        // The picture is loaded only while the fragment has a context.
        context?.let { Temple.loadAvatar(ImageView, business, it) }

        return view
    }

    /**
     * Gives the dialog the bottom-sheet style.
     */
    override fun getTheme(): Int {
        return  R.style.BottomSheetDialogTheme
    }

    /**
     * Each sheet keeps its own card in its arguments, so a sheet the system restores shows it too.
     * The callbacks are set by newInstance; a restored sheet has none, and its cards only close it.
     */
    private val loyaltyCards: LoyaltyCards get() = requireArguments().getParcelable(LOYALTY_CARDS)!!
    private var onTierBenefits: (() -> Unit)? = null
    private var onViewBusiness: (() -> Unit)? = null
    private var onQRCode: (() -> Unit)? = null

    companion object {
        private const val LOYALTY_CARDS = "loyaltyCards"

        /**
         * The default callbacks are empty lambdas, so a sheet built here always has non-null
         * callbacks, and the card is stored as a Parcelable under LOYALTY_CARDS.
         */
        fun newInstance(
            loyaltyCards: LoyaltyCards,
            onTierBenefits: () -> Unit = {},
            onViewBusiness: () -> Unit = {},
            onQRCode: () -> Unit = {}
        ): LoyaltyCardsTiersActionSheetFragment {
            val fragment = LoyaltyCardsTiersActionSheetFragment()
            fragment.onTierBenefits = onTierBenefits
            fragment.onViewBusiness = onViewBusiness
            fragment.onQRCode = onQRCode
            fragment.arguments = Bundle().apply { putParcelable(LOYALTY_CARDS, loyaltyCards) }
            return fragment
        }
    }
}
