/*
 * Opens the save action sheet for mCard within mList with false, and does nothing when mCard is
 * null.
 */
package travel.lemi.fragments

private class PostFragmentOnViewCreated12ShowSave(private val fragment: PostFragment) : () -> Unit {
    override fun invoke() {
        fragment.mCard?.let {
            fragment.showSaveActionSheetForCard(fragment.mList, it, false)
        }
    }
}
