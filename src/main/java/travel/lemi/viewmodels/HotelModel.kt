/*
 * Holds one Card in a plain nullable field until clear resets it.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.ViewModel
import travel.lemi.models.Card

class HotelModel : ViewModel()
{
    var hotel: Card? = null

    fun clear()
    {
        this.hotel = null
    }
}
