/*
 * Three named resize modes with no data or behavior of their own.
 */
package travel.lemi.util

enum class RequestSizeOptions {
    RESIZE_FIT,
    RESIZE_INSIDE,
    RESIZE_EXACT
}
