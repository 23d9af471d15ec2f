/*
 * Exposes the app's global navigation actions for this fragment by passing each call unchanged to
 * MainDirections; the private constructor leaves the companion functions as the only way in.
 */
package travel.lemi.fragments

class UnsplashFragmentDirections private constructor() {
    companion object {
        public fun globalTerms() = travel.lemi.MainDirections.globalTerms()

        public fun globalCrop(
                width:Int,
                height:Int
        ) = travel.lemi.MainDirections.globalCrop(width, height)

        public fun globalPrivacy() = travel.lemi.MainDirections.globalPrivacy()

        public fun globalWeb(
                url:String
        ) = travel.lemi.MainDirections.globalWeb(url)

        /**
         * fromProfile is false unless the caller passes it.
         */
        public fun globalLocationSettins(
                fromProfile:Boolean = false
        ) = travel.lemi.MainDirections.globalLocationSettins(fromProfile)
    }
}
