/*
 * Holds a mutable list of Card items in a plain nullable field until clear drops it.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.ViewModel
import travel.lemi.models.Card

class ListReorderedModel : ViewModel()
{
    var cards: MutableList<Card>? = null

    fun clear()
    {
        this.cards = null
    }
}
