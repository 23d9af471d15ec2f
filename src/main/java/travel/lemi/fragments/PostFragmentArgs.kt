/*
 * Carries the arguments of the post screen: an optional post, card and list plus three flags,
 * under the keys "post", "card", "list", "hasAddButton", "cameFromMap" and "isCustomCard".
 * toBundle and toSavedStateHandle always write the three flags, and they write each object key
 * only when its class is Parcelable or Serializable. fromBundle and fromSavedStateHandle read each
 * key back and fall back to the constructor default, null or false, when a key is absent. For each
 * object argument the class is checked at runtime, Parcelable first and then Serializable, and the
 * matching put or set call is chosen.
 */
package travel.lemi.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import java.io.Serializable
import travel.lemi.models.Card
import travel.lemi.models.LemiList
import travel.lemi.models.Post

/**
 * Every field has a default, so an empty Bundle or SavedStateHandle yields PostFragmentArgs() with
 * all three objects null and all three flags false.
 */
data class PostFragmentArgs(
        val post: Post? = null,
        val card: Card? = null,
        val list: LemiList? = null,
        val hasAddButton: Boolean = false,
        val cameFromMap: Boolean = false,
        val isCustomCard : Boolean = false
) : NavArgs {
    /**
     * Each cast to Parcelable? or Serializable? is reached only inside the branch whose
     * isAssignableFrom check proved the class implements that interface, so the cast holds at
     * runtime; the annotation only silences the static cast warning.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        // Example: with all three classes Parcelable, PostFragmentArgs(post = p, hasAddButton =
        // true) gives a Bundle where "post" holds p, "card" and "list" are present but null,
        // "hasAddButton" is true and the other two flags are false.
        val result = Bundle()
        // Parcelable is tried first, so a class implementing both interfaces goes through
        // putParcelable. If a class implements neither, its key is not written at all, and
        // fromBundle later returns null for it instead of throwing.
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
            result.putParcelable("post", this.post as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
            result.putSerializable("post", this.post as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.putParcelable("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.putSerializable("card", this.card as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putParcelable("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.putSerializable("list", this.list as Serializable?)
        }

        // The flags are written unconditionally, so a Bundle built here always holds them and
        // fromBundle never falls back to their defaults.
        result.putBoolean("hasAddButton", this.hasAddButton)

        result.putBoolean("cameFromMap", this.cameFromMap)

        result.putBoolean("isCustomCard", this.isCustomCard)
        return result
    }

    /**
     * Mirrors toBundle key for key, in the same Parcelable-then-Serializable order, so either form
     * can be read back with the matching from method.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(Post::class.java)) {
            result.set("post", this.post as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Post::class.java)) {
            result.set("post", this.post as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Card::class.java)) {
            result.set("card", this.card as Serializable?)
        }

        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
            result.set("list", this.list as Serializable?)
        }

        result.set("hasAddButton", this.hasAddButton)

        result.set("cameFromMap", this.cameFromMap)

        result.set("isCustomCard", this.isCustomCard)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PostFragmentArgs {
            // Set before any read so the Bundle unmarshals app-defined Parcelable or Serializable
            // classes with this app's class loader rather than the framework's, which cannot find
            // them.
            bundle.classLoader = PostFragmentArgs::class.java.classLoader
            // Values are passed positionally in constructor order: post, card, list, hasAddButton,
            // cameFromMap, isCustomCard. Reordering the run blocks would feed values to the wrong
            // parameters.
            return PostFragmentArgs(
                    bundle.run {
                        when {
                            // A present key is cast straight to Post?, so a stored null reads as
                            // null, and a value of another type stored under "post" throws
                            // ClassCastException here.
                            containsKey("post") -> {
                                if (Parcelable::class.java.isAssignableFrom(Post::class.java) ||
                                        Serializable::class.java.isAssignableFrom(Post::class.java)) {
                                    get("post") as Post?
                                } else {
                                    // Thrown only when the key exists and Post implements neither
                                    // interface; when the key is absent, the class is never
                                    // checked.
                                    throw UnsupportedOperationException(Post::class.java.name +
                                            " must implement Parcelable or Serializable or must be an Enum.")
                                }
                            }
                            else -> null
                        }
                    }, bundle.run {
                when {
                    containsKey("card") -> {
                        if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                                Serializable::class.java.isAssignableFrom(Card::class.java)) {
                            get("card") as Card?
                        } else {
                            throw UnsupportedOperationException(Card::class.java.name +
                                    " must implement Parcelable or Serializable or must be an Enum.")
                        }
                    }
                    else -> null
                }
            }, bundle.run {
                when {
                    containsKey("list") -> {
                        if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                                Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                            get("list") as LemiList?
                        } else {
                            throw UnsupportedOperationException(LemiList::class.java.name +
                                    " must implement Parcelable or Serializable or must be an Enum.")
                        }
                    }
                    else -> null
                }
            }, bundle.run {
                when {
                    // getBoolean returns false both for a stored false and when the key holds a
                    // non-boolean value, so a flag read never throws on this path.
                    containsKey("hasAddButton") -> bundle.getBoolean("hasAddButton")
                    else -> false
                }
            }, bundle.run {
                when {
                    containsKey("cameFromMap") -> bundle.getBoolean("cameFromMap")
                    else -> false
                }
            }, bundle.run {
                when {
                    containsKey("isCustomCard") -> bundle.getBoolean("isCustomCard")
                    else -> false
                }
            }
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PostFragmentArgs {
            return PostFragmentArgs(
                    savedStateHandle.run {
                        when {
                            contains("post") -> {
                                if (Parcelable::class.java.isAssignableFrom(Post::class.java) ||
                                        Serializable::class.java.isAssignableFrom(Post::class.java)) {
                                    get<Post?>("post")
                                } else {
                                    throw UnsupportedOperationException(Post::class.java.name +
                                            " must implement Parcelable or Serializable or must be an Enum.")
                                }
                            }
                            else -> null
                        }
                    },
                    savedStateHandle.run {
                        when {
                            contains("card") -> {
                                if (Parcelable::class.java.isAssignableFrom(Card::class.java) ||
                                        Serializable::class.java.isAssignableFrom(Card::class.java)) {
                                    get<Card?>("card")
                                } else {
                                    throw UnsupportedOperationException(Card::class.java.name +
                                            " must implement Parcelable or Serializable or must be an Enum.")
                                }
                            }
                            else -> null
                        }
                    },
                    savedStateHandle.run {
                        when {
                            contains("list") -> {
                                if (Parcelable::class.java.isAssignableFrom(LemiList::class.java) ||
                                        Serializable::class.java.isAssignableFrom(LemiList::class.java)) {
                                    get<LemiList?>("list")
                                } else {
                                    throw UnsupportedOperationException(LemiList::class.java.name +
                                            " must implement Parcelable or Serializable or must be an Enum.")
                                }
                            }
                            else -> null
                        }
                    },
                    savedStateHandle.run {
                        when {
                            contains("hasAddButton") -> {
                                // Unlike fromBundle, a flag key that is present with a null value
                                // is rejected with IllegalArgumentException instead of reading as
                                // false.
                                get<Boolean>("hasAddButton") ?:
                                        throw IllegalArgumentException("Argument \"hasAddButton\" of type boolean does not support null values")
                            }
                            else -> false
                        }
                    },
                    savedStateHandle.run {
                        when {
                            contains("cameFromMap") -> {
                                get<Boolean>("cameFromMap") ?:
                                throw IllegalArgumentException("Argument \"cameFromMap\" of type boolean does not support null values")
                            }
                            else -> false
                        }
                    },
                    savedStateHandle.run {
                        when {
                            contains("isCustomCard") -> {
                                get<Boolean>("isCustomCard") ?:
                                throw IllegalArgumentException("Argument \"isCustomCard\" of type boolean does not support null values")
                            }
                            else -> false
                        }
                    }
            )
        }
    }
}
