/*
 * Describes one profile entry: its type, label, optional value, two display flags and an optional
 * picture. The hash is built from all six fields.
 */
package travel.lemi.models

data class ProfileAction(
    val type: ProfileActionType,
    val label: String,
    val value: String?,
    val hasDisclosure: Boolean,
    val hasImage:Boolean = false,
    var picture:Picture? = null,
) {
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)

        result = 31 * result + (if (hasDisclosure) 1 else 0)

        result = 31 * result + (if (hasImage) 1 else 0)
        result = 31 * result + (picture?.hashCode() ?: 0)
        return result
    }
}
