/*
 * Tracks one picked photo, either a GooglePicture or a Picture: each select overload sets one kind
 * and nulls the other, and clear empties both.
 */
package travel.lemi.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import travel.lemi.models.GooglePicture
import travel.lemi.models.Picture

class LemiPhotoViewModel : ViewModel() {

    val googlePicture = MutableLiveData<GooglePicture>()
    val picture = MutableLiveData<Picture>()

    /**
     * A plain field, not observable. clear leaves it unchanged, so it keeps its last value until
     * response is called again.
     */
    var response = LemiResponse.NONE

    fun select(item : GooglePicture){
        this.googlePicture.value = item
        this.picture.value = null
    }

    fun select(item: Picture)
    {
        this.picture.value = item
        this.googlePicture.value = null
    }

    fun response(res: LemiResponse)
    {
        this.response = res
    }

    fun clear(){
        this.picture.value = null
        this.googlePicture.value = null
    }
}
