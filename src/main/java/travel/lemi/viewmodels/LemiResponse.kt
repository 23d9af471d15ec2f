/*
 * Lists the values LemiPhotoViewModel.response can hold, with NONE as its starting value.
 */
package travel.lemi.viewmodels

enum class LemiResponse{
    NONE,
    TAKE_PHOTO,
    BROWSE_PHOTOS
}
