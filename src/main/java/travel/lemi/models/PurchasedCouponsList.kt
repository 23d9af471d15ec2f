/*
 * A list of Purchase whose overrides only call ArrayList, so it behaves like a plain ArrayList
 * under its own type.
 */
package travel.lemi.models

class PurchasedCouponsList : ArrayList<Purchase>(){

    override val size: Int
        get() = super.size

    /**
     * Membership, search and removal by element compare with Purchase's equals.
     */
    override fun contains(element: Purchase): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: Purchase): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Purchase): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Purchase): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): Purchase {
        return super.removeAt(index)
    }
}
