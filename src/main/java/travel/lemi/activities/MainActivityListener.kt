package travel.lemi.activities

/**
 * Lets other code update the main activity's city, title and popup, and forward profile taps.
 */
interface MainActivityListener {
    fun updateCity(city: String)
    fun updateTitle(title: String)
    fun profileButtonTapped()
    fun refreshUniversalPopup()
}
