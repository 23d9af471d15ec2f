package travel.lemi.fragments

// Does nothing when invoked.
internal object TapLinkCallback : () -> Unit {
  /**
   * Holding no state, one shared object serves every caller.
   */
  override fun invoke() {
  }
}
