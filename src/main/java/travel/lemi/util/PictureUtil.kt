/*
 * Classifies photos by shape. It returns "square" or "portrait" only when every photo has that
 * shape, and "default" otherwise.
 */
package travel.lemi.util

import travel.lemi.models.Picture

fun findDimension(photos: List<Picture>): String {
    var squashed = 0
    var portrait = 0

    photos.forEach {
        if(it.shape == "square") {
            squashed = squashed.inc()
        } else if (it.shape == "portrait") {
            portrait = portrait.inc()
        }
    }

    // An empty list takes the first branch because 0 equals its size, so it returns "square".
    return if(squashed == photos.size) {
        "square"
    } else if (portrait == photos.size) {
        "portrait"
    } else {
        "default"
    }
}
