/*
 * Shows one loyalty card in a bottom sheet that opens fully expanded. The sheet shows the card's
 * name twice, its reward text, its picture and a grid of stamps, on a background tinted from the
 * card's colour. newInstance puts the card into the fragment's arguments and keeps the three
 * action callbacks in fields. onCreateView reads the card back from the arguments each time it is
 * used, fills the views, and wires the business, QR code and offers cards to run their callback
 * and then dismiss the sheet.
 */
package travel.lemi.fragments

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import travel.lemi.R
import travel.lemi.adapters.LoyaltyCardStampsAdapter
import travel.lemi.models.LoyaltyCards
import travel.lemi.util.Temple
import travel.lemi.util.colorWithBrightness

class LoyaltyCardsStampsActionSheetFragment : BottomSheetDialogFragment() {

    /**
     * Built in onCreateView; because it is lateinit, reading it before the view is created throws.
     */
    private lateinit var mAdapter: LoyaltyCardStampsAdapter

    /**
     * Each sheet keeps its own card in its arguments, so a sheet the system restores shows it too.
     * The callbacks are set by newInstance; a restored sheet has none, and its cards only close it.
     */
    private val loyaltyCards: LoyaltyCards get() = requireArguments().getParcelable(LOYALTY_CARDS)!!
    private var onViewBusiness: (() -> Unit)? = null
    private var onQRCode: (() -> Unit)? = null
    private var onViewOffers: (() -> Unit)? = null

    companion object {
        private const val LOYALTY_CARDS = "loyaltyCards"

        /**
         * The empty default lambdas let a caller leave out any action, and that card still
         * dismisses the sheet.
         */
        fun newInstance(loyaltyCards: LoyaltyCards,
                        onViewBusiness: () -> Unit = {},
                        onQRCode: () -> Unit = {},
                        onViewOffers: () -> Unit = {}): LoyaltyCardsStampsActionSheetFragment {
            val fragment = LoyaltyCardsStampsActionSheetFragment()
            fragment.onViewBusiness = onViewBusiness
            fragment.onQRCode = onQRCode
            fragment.onViewOffers = onViewOffers
            fragment.arguments = Bundle().apply { putParcelable(LOYALTY_CARDS, loyaltyCards) }
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // The behaviour is looked up only once the dialog is shown, when its sheet view exists;
        // the !! throws if that view is missing. Setting STATE_EXPANDED opens the sheet at full
        // height instead of collapsed.
        dialog.setOnShowListener {
            val sheetDialog = it as BottomSheetDialog
            val bottomSheet = sheetDialog.findViewById<View>(
                travel.lemi.R.id.design_bottom_sheet
            )!!
            val sheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_loyalty_cards_stamps_action_sheet, container, false)

        view.findViewById<TextView>(R.id.tvTitle).text = loyaltyCards.name
        view.findViewById<TextView>(R.id.tvTitleView).text = loyaltyCards.name
        view.findViewById<TextView>(R.id.tvCollect).text = loyaltyCards.reward
        // Color.parseColor throws IllegalArgumentException on a tintColor string it cannot parse.
        // The same colour is parsed again for the background, with 0.42f passed instead of 0.0f.
        view.findViewById<TextView>(R.id.tvCollect).setTextColor(Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.0f))
        // The picture is loaded only when getContext() is not null.
        getContext()?.let {
            Temple.loadAvatar(
                view.findViewById<ImageView>(R.id.ImgBusiness),
                loyaltyCards.picture, it
            )
        }

        view.findViewById<ImageView>(R.id.ImgClose).setOnClickListener { dismiss() }
        // The callback runs before dismiss, so it is called while the sheet is still shown.
        view.findViewById<CardView>(R.id.cardViewBusiness).setOnClickListener {
            onViewBusiness?.invoke()
            dismiss()
        }
        view.findViewById<CardView>(R.id.cardQRCode).setOnClickListener {
            onQRCode?.invoke()
            dismiss()
        }
        view.findViewById<CardView>(R.id.cardViewOffers).setOnClickListener {
            onViewOffers?.invoke()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.llBackColors).setBackgroundColor(Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.42f))

        mAdapter = LoyaltyCardStampsAdapter(getContext())

        mAdapter.swapData(loyaltyCards)
        // A span count of 5 puts five adapter items in each row, so 12 items fill three rows, the
        // last holding two.
        view.findViewById<RecyclerView>(R.id.rvStemps).layoutManager = GridLayoutManager(getContext(), 5)
        view.findViewById<RecyclerView>(R.id.rvStemps).adapter = mAdapter

        return view
    }

    /**
     * This style is applied to the dialog built in onCreateDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
