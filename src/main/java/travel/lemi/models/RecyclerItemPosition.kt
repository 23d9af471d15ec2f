/*
 * Tracks one merged span of list positions, with -1 meaning an end is unset; each set call orders
 * its pair and widens the span, and reset clears it for the next batch.
 */
package travel.lemi.models

data class RecyclerItemPosition(
    var fromPosition: Int = -1,
    var toPosition: Int = -1
) {
    fun reset() {
        fromPosition = -1
        toPosition = -1
    }

    /**
     * Example: set(5, 2) stores 2 and 5, then set(3, 8) widens the span to fromPosition 2 and
     * toPosition 8.
     */
    fun set(fromPos: Int, toPos: Int) {
        if (fromPos > toPos) {
            updateFromPosition(toPos)
            updateToPosition(fromPos)
        } else {
            updateFromPosition(fromPos)
            updateToPosition(toPos)
        }
    }

    private fun updateFromPosition(fromPos: Int) {
        if (fromPosition == -1) {
            fromPosition = fromPos
        } else if (fromPosition > fromPos) {
            fromPosition = fromPos
        }
    }

    private fun updateToPosition(toPos: Int) {
        if (toPosition == -1) {
            toPosition = toPos
        } else if (toPosition < toPos) {
            toPosition = toPos
        }
    }

    /**
     * Both ends must be set, so a span where only one end was recorded counts as unchanged.
     */
    fun hasPositionChanged(): Boolean {
        return fromPosition != -1 && toPosition != -1
    }
}
