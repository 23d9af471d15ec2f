/*
 * Holds one loyalty card with its points, stamps, reward text and list of tiers, and moves it
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. Each nullable value is preceded by a 0/1 presence flag, and the tier list is
 * preceded by its size. Each tier is written and read by LoyaltyCardsTier itself, so both classes'
 * layouts share one stream. The CREATOR companion is what Android calls to rebuild cards from a
 * Parcel.
 */
package travel.lemi.models

import android.os.Parcel
import android.os.Parcelable

data class LoyaltyCards(
    val _id: String,
    val address: String,
    val background: Picture?,
    val name: String,
    val perks: String,
    val picture: Picture?,
    val points: Int,
    val pointsForNextTier: Int?,
    val reward: String,
    val stampsPerReward: Int,
    val tier: String,
    val tiers: List<LoyaltyCardsTier>,
    val tintColor: String,
    val totalStamps: Int,
    val type: String,
) : Parcelable {
    // Hash depends on the card id only
    override fun hashCode(): Int {
        // Equal cards always share an _id, so this stays consistent with equals. Cards that differ
        // only in points or tiers still get the same hash.
        return _id.hashCode() * 31
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them, and any mismatch shifts every
     * later read. The !! on required strings throws a NullPointerException if one was written as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else Picture.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else Picture.CREATOR.createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        mutableListOf<LoyaltyCardsTier>().also { list ->
            val tiers = parcel.readInt()
            // The count written by writeToParcel decides how many tiers follow; a count of zero
            // gives an empty list.
            repeat(tiers) {
                list.add(LoyaltyCardsTier(parcel))
            }
        },
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
    ) {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoyaltyCards) return false

        if (_id != other._id) return false
        if (address != other.address) return false
        if (background != other.background) return false
        if (name != other.name) return false
        if (perks != other.perks) return false
        if (picture != other.picture) return false
        if (points != other.points) return false
        if (pointsForNextTier != other.pointsForNextTier) return false
        if (reward != other.reward) return false
        if (stampsPerReward != other.stampsPerReward) return false
        if (tier != other.tier) return false
        if (tiers != other.tiers) return false
        if (tintColor != other.tintColor) return false
        if (totalStamps != other.totalStamps) return false
        if (type != other.type) return false

        return true
    }

    override fun toString(): String {
        return "LoyaltyCards(_id=$_id, address=$address, background=$background, name=$name, perks=$perks, picture=$picture, points=$points, pointsForNextTier=$pointsForNextTier, reward=$reward, stampsPerReward=$stampsPerReward, tier=$tier, tiers=$tiers, tintColor=$tintColor, totalStamps=$totalStamps, type=$type)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(_id)
            writeString(address)
            if (background == null) writeInt(0) else {
                writeInt(1)
                background.writeToParcel(parcel, flags)
            }
            writeString(name)
            writeString(perks)
            if (picture == null) writeInt(0) else {
                writeInt(1)
                picture.writeToParcel(parcel, flags)
            }
            writeInt(points)
            // For example, null writes only 0, while 250 writes 1 and then 250. The constructor
            // reads the flag before deciding whether to read the value.
            if (pointsForNextTier == null) writeInt(0) else {
                writeInt(1)
                writeInt(pointsForNextTier)
            }
            writeString(reward)
            writeInt(stampsPerReward)
            writeString(tier)
            writeInt(tiers.size)
            // Inside this loop, tier is the list element and shadows the tier property written
            // just above.
            for (tier in tiers) {
                tier.writeToParcel(this, flags)
            }
            writeString(tintColor)
            writeInt(totalStamps)
            writeString(type)
        }
    }

    companion object CREATOR : Parcelable.Creator<LoyaltyCards> {
        override fun createFromParcel(parcel: Parcel): LoyaltyCards {
            return LoyaltyCards(parcel)
        }

        override fun newArray(size: Int): Array<LoyaltyCards?> {
            return arrayOfNulls(size)
        }
    }
}
