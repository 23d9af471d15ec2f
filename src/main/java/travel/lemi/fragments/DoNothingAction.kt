/*
 * A stateless callback that does nothing, for places that need a non-null action.
 */
package travel.lemi.fragments

object DoNothingAction : () -> Unit {
  override fun invoke() {}
}
