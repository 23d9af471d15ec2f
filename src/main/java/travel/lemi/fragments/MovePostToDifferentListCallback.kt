/*
 * A callback for a Boolean result that ignores its value and does nothing.
 */
package travel.lemi.fragments

internal object MovePostToDifferentListCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {}
}
