/*
 * Builds the NavDirections objects for the global navigation actions. The terms and privacy
 * actions carry no arguments and use ActionOnlyNavDirections. Crop, web and location settings use
 * private data classes that pair an action id with a Bundle. That Bundle is rebuilt on every read
 * of arguments, and its keys are the names the destination reads the values by. The data classes
 * compare by value, so two calls with equal arguments give equal objects. Instances can be created
 * only through the companion factories, which AuthDirections and MainDirections call.
 */
package travel.lemi

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

public class GlobalNavigationDirections private constructor() {
    /**
     * Each read of arguments returns a fresh Bundle, so changing a returned Bundle does not affect
     * later reads.
     */
    private data class GlobalCrop(public val width: Int, public val height: Int) : NavDirections {
        public override val actionId: Int = R.id.global_crop

        @Suppress("CAST_NEVER_SUCCEEDS")
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("width", this.width)
                result.putInt("height", this.height)
                return result
            }
    }

    private data class GlobalWeb(public val url: String) : NavDirections {
        public override val actionId: Int = R.id.global_web

        @Suppress("CAST_NEVER_SUCCEEDS")
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    /**
     * fromProfile defaults to false, so globalLocationSettins() without an argument stores false
     * under "fromProfile".
     */
    private data class GlobalLocationSettins(public val fromProfile: Boolean = false) : NavDirections
        {
        public override val actionId: Int = R.id.global_location_settins

        @Suppress("CAST_NEVER_SUCCEEDS")
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromProfile", this.fromProfile)
                return result
            }
    }

    public companion object {
        public fun globalTerms(): NavDirections = ActionOnlyNavDirections(R.id.global_terms)

        public fun globalCrop(width: Int, height: Int): NavDirections = GlobalCrop(width, height)

        public fun globalPrivacy(): NavDirections = ActionOnlyNavDirections(R.id.global_privacy)

        public fun globalWeb(url: String): NavDirections = GlobalWeb(url)

        public fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
            GlobalLocationSettins(fromProfile)
    }
}
