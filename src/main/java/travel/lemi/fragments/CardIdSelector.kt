/*
 * Function object returning a Card's _id as its CharSequence key.
 */
package travel.lemi.fragments

import travel.lemi.models.Card

object CardIdSelector : (Card) -> CharSequence {
    override fun invoke(card: Card) = card._id
}
