/*
 * A string callback that ignores its argument and has no effect.
 */
package travel.lemi.fragments

private object PostFragmentGetOtherPostsNoop : (String) -> Unit {
    override fun invoke(it: String) {
        // noop
    }
}
