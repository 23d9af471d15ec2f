/*
 * Another callback for a string and a boolean whose empty invoke ignores both.
 */
package travel.lemi.fragments

internal object RenderUserStringBooleanSecondNoOpAction : (String, Boolean) -> Unit {
    override fun invoke(token: String, signal: Boolean) {
    }
}
