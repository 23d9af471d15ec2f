/*
 * A stateless callback whose invocation has no effect, usable as a placeholder action.
 */
package travel.lemi.fragments

object NoOpAction : () -> Unit {
  override fun invoke() {}
}
