package travel.lemi.fragments

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A single shared instance, since a no-op callback holds no state.
 */
internal object EmptyEditSheetAction : Lambda<Unit>(0),
    Function0<Unit> {
  /**
   * A helper function that does nothing.
   */
  override fun invoke() {
    // do nothing
  }
}
