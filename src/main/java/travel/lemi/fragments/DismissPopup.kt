package travel.lemi.fragments

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * A single shared instance, since this callback holds no state.
 */
internal object DismissPopup : Lambda<Unit>(1),
        Function1<ThanksForSharingOverlayFragment, Unit> {
    /**
     * A helper function that dismisses the popup.
     */
    override fun invoke(popup: ThanksForSharingOverlayFragment) {
        popup.dismiss()
    }
}
