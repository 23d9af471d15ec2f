/*
 * Callback that takes a token string and a flag, ignores both and does nothing.
 */
package travel.lemi.fragments

internal object RenderUserStringBooleanNoOpAction : (String, Boolean) -> Unit {
    override fun invoke(token: String, signal: Boolean) {
    }
}
