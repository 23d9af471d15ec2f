/*
 * Forwards each Card unchanged to the wrapped map-viewing callback.
 */
package travel.lemi.adapters

import travel.lemi.models.Card

class MapViewHandler(private val onViewMap: (Card) -> Unit) : Function1<Card, Unit> {
    override fun invoke(card: Card) {
        onViewMap(card)
    }

}
