/*
 * Closes the given place-already overlay fragment by calling dismiss, and holds no state.
 */
package travel.lemi.fragments

internal object PlaceAlreadyOverlayDismissOnCreateView8 :
    (PlaceAlreadyOverlayFragment) -> Unit {
    override fun invoke(it: PlaceAlreadyOverlayFragment) {
        it.dismiss()
    }
}
