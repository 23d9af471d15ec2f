/*
 * Pairs a SocialsActionType with a label and optional value, comparing and hashing all three.
 */
package travel.lemi.models

data class SocialsAction(val type: SocialsActionType, val label: String, val value: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SocialsAction) return false

        if (type != other.type) return false
        if (label != other.label) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + label.hashCode()
        // Null value adds 0: with type hash t and label hash l, the result is (31t + l) * 31.
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
