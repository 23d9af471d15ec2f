/*
 * Holds a country's id, name, optional picture and optional lists, and writes them to and reads
 * them from an Android Parcel. The Parcel constructor must read fields in the order writeToParcel
 * writes them: id, name, a 0/1 flag with the picture, then a 0/1 flag, a size and each list.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class CountryVanity(
        val id: String,
        val name: String,
        val picture: Picture?,
        val lists: List<LemiList>?
): Parcelable
{

    constructor(parcel: Parcel) : this(
          parcel.readString(),
          parcel.readString(),
          if(parcel.readInt() == 0) null else Picture.CREATOR.createFromParcel(parcel),
          // a leading non-zero int marks a non-null list, followed by its size
          // and then each item
          parcel.let {
              if(it.readInt() != 0){
                  val size = it.readInt()
                  val lists = ArrayList<LemiList>(size)
                  for (i in 0 until size) {
                      lists.add(LemiList.CREATOR.createFromParcel(it))
                  }
                  lists
              }else{
                  null
              }
          }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {


        with(out){
            writeString(id)
            writeString(name)

            // Writes 0 for a missing picture, or 1 and then the picture, which the constructor's
            // readInt check relies on.
            if(picture == null) writeInt(0) else {
                writeInt(1)
                picture.writeToParcel(this,flags)
            }

            if(lists == null) writeInt(0) else {
                writeInt(1)
                // The size comes before the items so the reader knows how many to read; two lists
                // give 1, 2, then two list records.
                writeInt(lists.size)
                lists.forEach{
                    it.writeToParcel(this, flags)
                }
            }
        }


    }

    // Android uses this CREATOR to rebuild instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<CountryVanity> {
        override fun createFromParcel(parcel: Parcel): CountryVanity {
            return CountryVanity(parcel)
        }

        override fun newArray(size: Int): Array<CountryVanity?> {
            return arrayOfNulls(size)
        }
    }

}
