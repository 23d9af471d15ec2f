/*
 * Two-value enum, SINGLE or MULTIPLE, for picking images.
 */
package travel.lemi.fragments

enum class PickImage {
    SINGLE,
    MULTIPLE
}
