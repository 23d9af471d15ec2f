/*
 * One grid filter: shown label, name key, icon resource and selection flag.
 */
package travel.lemi.adapters

data class FilterGridModel(
    val localizedLabel: String,
    val name: String,
    val icon: Int,
    var isSelected: Boolean = false
)
