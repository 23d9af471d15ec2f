/*
 * Wraps an optional list of categories whose entries hash by _id alone, ignoring featured and
 * name.
 */
package travel.lemi.models

data class Categories(
        val categories: List<categoriesList>?
) {
    data class categoriesList(
            val featured: Boolean,
            val name: String,
            val _id: String
    ) {
        override fun hashCode(): Int =
                31 * _id.hashCode()
    }
}
