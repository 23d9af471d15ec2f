/*
 * A single shared string callback that ignores its argument and does nothing.
 */
package travel.lemi.fragments

private object IgnoreStringAction : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
