/*
 * Calls the products callback with the id and the adapter's isMe value read at tap time, then
 * stores the position in shared RELOAD_PRODUCTS.
 */
package travel.lemi.adapters

import travel.lemi.util.RELOAD_PRODUCTS

class ProductsHandler(
    private val onProducts: (String, Boolean) -> Unit,
    private val adapter: ProfileAdapter
) : Function2<String, Int, Unit> {
    override fun invoke(id: String, position: Int) {
        onProducts(id, adapter.isMe)
        RELOAD_PRODUCTS = position
    }
}
