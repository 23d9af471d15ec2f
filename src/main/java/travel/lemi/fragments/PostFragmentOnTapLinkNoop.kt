package travel.lemi.fragments

/**
 * A no-argument callback that does nothing when invoked.
 */
private object PostFragmentOnTapLinkNoop : () -> Unit {
    override fun invoke() {
        // noop
    }
}
