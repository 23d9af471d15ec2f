/*
 * A stateless callback that dismisses whichever tutorial overlay dialog it is handed.
 */
package travel.lemi.fragments

object DismissListTutorialOverlay : (ListTutorialOverlayFragment) -> Unit {
  override fun invoke(dialog: ListTutorialOverlayFragment) {
    dialog.dismiss()
  }
}
