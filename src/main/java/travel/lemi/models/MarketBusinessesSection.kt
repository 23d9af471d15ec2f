/*
 * Groups a named list of Card items with a blob string and an optional appearance, using value
 * equality over all four fields.
 */
package travel.lemi.models

data class MarketBusinessesSection(
    val data: List<Card>,
    val name: String,
    val blob: String,
    val appearance: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarketBusinessesSection) return false

        // List equality compares elements in order and relies on Card's own equals.
        if (data != other.data) return false
        if (name != other.name) return false
        if (blob != other.blob) return false
        if (appearance != other.appearance) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + blob.hashCode()
        // A null appearance contributes 0, which matches equals treating two nulls as equal.
        result = 31 * result + (appearance?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MarketBusinessesSection(data=$data, name=$name, blob=$blob, appearance=$appearance)"
    }
}
