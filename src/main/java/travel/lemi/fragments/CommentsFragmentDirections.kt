/*
 * Builds the navigation actions that leave the comments screen. Each private data class pairs a
 * fixed action id from R with its arguments, and the companion functions are the only way to
 * create them, returning them as plain NavDirections. The global functions add no classes of their
 * own and forward to MainDirections. Each read of arguments builds a new Bundle from the fields.
 * Because these are data classes, two actions with equal arguments compare equal.
 */
package travel.lemi.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import travel.lemi.MainDirections
import travel.lemi.R

/**
 * The constructor is private and the class has no instance members, so it is used only through its
 * companion object.
 */
class CommentsFragmentDirections private constructor() {
    private data class CommentsToUser(
        val username: String
    ) : NavDirections {
        /**
         * The action id is fixed per class, and only the fields below vary between instances.
         */
        override val actionId: Int = R.id.commentsToUser

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("username", this.username)
                return result
            }
    }

    private data class CommentsToProfile(
        val isUniversalPersonal: Boolean
    ) : NavDirections {
        override val actionId: Int = R.id.commentsToProfile

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Stored with putBoolean, so the receiving side must read this key as a boolean,
                // not a string.
                result.putBoolean("isUniversalPersonal", this.isUniversalPersonal)
                return result
            }
    }

    private data class CommentsToComments(
        val title: String,
        val listid: String,
        val cardid: String?,
        val remarkid: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.commentsToComments

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                // Writes the same four key strings that CommentsFragmentArgs reads. Null values
                // are still written: commentsToComments("T", "L", null) yields a Bundle with
                // cardid and remarkid present but null, which CommentsFragmentArgs.fromBundle
                // accepts.
                val result = Bundle()
                result.putString("title", this.title)
                result.putString("listid", this.listid)
                result.putString("cardid", this.cardid)
                result.putString("remarkid", this.remarkid)
                return result
            }
    }

    private data class CommentsToDeal(
        val url: String
    ) : NavDirections {
        /**
         * CommentsToDeal and CommentsToWeb carry the same single url key, so only the action id
         * decides the destination.
         */
        override val actionId: Int = R.id.commentsToDeal

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    private data class CommentsToWeb(
        val url: String
    ) : NavDirections {
        override val actionId: Int = R.id.commentsToWeb

        @Suppress("CAST_NEVER_SUCCEEDS")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("url", this.url)
                return result
            }
    }

    companion object {
        /**
         * The declared return type is NavDirections, which keeps the private classes hidden from
         * callers.
         */
        fun commentsToUser(username: String): NavDirections = CommentsToUser(username)

        fun commentsToProfile(isUniversalPersonal: Boolean): NavDirections =
                CommentsToProfile(isUniversalPersonal)

        /**
         * remarkid defaults to null, matching the default in CommentsFragmentArgs, so both can be
         * built without it.
         */
        fun commentsToComments(
            title: String,
            listid: String,
            cardid: String?,
            remarkid: String? = null
        ): NavDirections = CommentsToComments(title, listid, cardid, remarkid)

        fun commentsToDeal(url: String): NavDirections = CommentsToDeal(url)

        fun commentsToWeb(url: String): NavDirections = CommentsToWeb(url)

        /**
         * Forwards to MainDirections, so these shared actions can also be reached through this
         * screen's directions.
         */
        fun globalTerms(): NavDirections = MainDirections.globalTerms()

        /**
         * width and height are passed through unchanged, with no checks made here.
         */
        fun globalCrop(width: Int, height: Int): NavDirections = MainDirections.globalCrop(width,
                height)

        fun globalPrivacy(): NavDirections = MainDirections.globalPrivacy()

        fun globalWeb(url: String): NavDirections = MainDirections.globalWeb(url)

        /**
         * @param fromProfile if used in profile
         */
        fun globalLocationSettins(fromProfile: Boolean = false): NavDirections =
                MainDirections.globalLocationSettins(fromProfile)
    }
}
