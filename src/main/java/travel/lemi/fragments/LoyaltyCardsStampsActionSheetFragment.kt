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

    private lateinit var mAdapter: LoyaltyCardStampsAdapter

    companion object {

        /**
         * Shared by every instance, and the last newInstance call wins. Each must be set through
         * newInstance before onCreateView reads it, or the lateinit access throws.
         */
        private lateinit var loyaltyCards: LoyaltyCards
        private lateinit var onViewBusiness: () -> Unit
        private lateinit var onQRCode: () -> Unit
        private lateinit var onViewOffers: () -> Unit

        fun newInstance(loyaltyCards: LoyaltyCards,
                        onViewBusiness: () -> Unit = {},
                        onQRCode: () -> Unit = {},
                        onViewOffers: () -> Unit = {}): LoyaltyCardsStampsActionSheetFragment {
            this.onViewBusiness = onViewBusiness
            this.onQRCode = onQRCode
            this.onViewOffers = onViewOffers
            this.loyaltyCards = loyaltyCards
            return LoyaltyCardsStampsActionSheetFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        // Runs once the dialog is shown, when the sheet's container view can be looked up; it then
        // opens fully expanded instead of at the peek height.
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
        // Color.parseColor throws IllegalArgumentException if tintColor is not a colour string it
        // accepts, so a bad value fails view creation.
        view.findViewById<TextView>(R.id.tvCollect).setTextColor(Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.0f))
        // With no context attached, the avatar is not loaded and the rest of the view still
        // builds.
        getContext()?.let {
            Temple.loadAvatar(
                view.findViewById<ImageView>(R.id.ImgBusiness),
                loyaltyCards.picture, it
            )
        }

        view.findViewById<ImageView>(R.id.ImgClose).setOnClickListener { dismiss() }
        view.findViewById<CardView>(R.id.cardViewBusiness).setOnClickListener {
            // The callback runs before dismiss, while the fragment is still attached.
            onViewBusiness()
            dismiss()
        }
        view.findViewById<CardView>(R.id.cardQRCode).setOnClickListener {
            onQRCode()
            dismiss()
        }
        view.findViewById<CardView>(R.id.cardViewOffers).setOnClickListener {
            onViewOffers()
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.llBackColors).setBackgroundColor(Color.parseColor(loyaltyCards.tintColor).colorWithBrightness(0.42f))

        mAdapter = LoyaltyCardStampsAdapter(getContext())

        mAdapter.swapData(loyaltyCards)
        // Stamps are laid out five per row.
        view.findViewById<RecyclerView>(R.id.rvStemps).layoutManager = GridLayoutManager(getContext(), 5)
        view.findViewById<RecyclerView>(R.id.rvStemps).adapter = mAdapter

        return view
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
