/*
 * Travel modes. getGooglemode returns "walking" or "driving" for those two modes and an empty
 * string for the other three.
 */
package travel.lemi.models

enum class Mode {
    Walking,
    Driving,
    StartingLocation,
    Flying,
    NotApplicable;

    fun getGooglemode() : String {
        var googlemode = ""
        when(this) {
            Walking -> googlemode = "walking"
            Driving -> googlemode = "driving"
            StartingLocation -> {}
            Flying -> {}
            NotApplicable -> {}
        }
        return(googlemode)
    }
}
