/*
 * A RecyclerView adapter that shows an invitation header row followed by one row per notification.
 * getItemViewType marks position 0 as the header, and onCreateViewHolder picks the layout from
 * that type. onBindViewHolder hands each holder the constructor callbacks, shifting item positions
 * back by one. swapData replaces the list and the last-seen time together, then redraws every row.
 */
package travel.lemi.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Notification
import travel.lemi.models.NotificationAction
import travel.lemi.models.User
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Slinky
import travel.lemi.util.Temple
import travel.lemi.util.getRelativeTime
import travel.lemi.views.FollowButton
import travel.lemi.views.FollowState

class NotificationsAdapter(
	private val onTapNotification: (notification: Notification) -> Unit,
	private val onTapUser: (id: String, username: String?) -> Unit,
	private val onTapLink: (url: String) -> Unit,
	private val onTapFollowButton: () -> Unit,
	private val onInvitation: () -> Unit,
	private val onTapClaimButton: (challenge_name: String, payout: Int, challenge_id: String) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * Shown after the header row; swapData replaces it as a whole.
	 */
	private var data = listOf<Notification>()
	/**
	 * Compared with each notification's created time to choose unread or read styling; until
	 * swapData runs it is 0, so every notification with a positive time counts as unread.
	 */
	private var lastTimeNotificationWasSeen = 0L
	/**
	 * Read from resources only when an item holder is created, so it stays 0 until the first
	 * notification row exists.
	 */
	private var notificationGreenBgColor = 0

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (viewType == HEADER) {
			InvitationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_invitation, parent, false))
		} else {
			notificationGreenBgColor = ContextCompat.getColor(parent.context, R.color.greenUnread)
			ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_notification, parent, false))
		}
	}

	override fun getItemCount(): Int {
		// The extra 1 is the header, so an empty list still gives a count of 1 and shows only the
		// invitation row.
		return data.size + 1
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The casts hold because getItemViewType gives position 0 the header type; other positions
		// are offset by one, so position 3 binds data[2].
		if (position == 0) {
			(holder as InvitationViewHolder).bind(onInvitation)
		} else {
			(holder as ListViewHolder).bind(data[position - 1], lastTimeNotificationWasSeen, notificationGreenBgColor, onTapNotification, onTapUser, onTapLink, onTapFollowButton, onTapClaimButton)
		}
	}

	override fun getItemViewType(position: Int): Int {
		return if (position == 0) HEADER else ITEM
	}

	/**
	 * There is no diffing: notifyDataSetChanged rebinds every row, which also recomputes unread
	 * styling against the new seen time.
	 */
	fun swapData(data: List<Notification>, lastNotificationSeenTime: Long) {
		this.data = data
		this.lastTimeNotificationWasSeen = lastNotificationSeenTime
		notifyDataSetChanged()
	}

	class InvitationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		fun bind(onInvitation: () -> Unit) {
			itemView.findViewById<Button>(R.id.btn_invite).setOnClickListener {
				onInvitation()
			}
		}
	}

	class ListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
		/**
		 * Rows are recycled, so bind resets visibility, fonts, listeners and the claim button on
		 * every call rather than relying on the layout defaults.
		 */
		fun bind(
			notification: Notification,
			lastSeen: Long,
			notificationGreenBgColor: Int,
			onTapNotification: (notification: Notification) -> Unit,
			onTapUser: (id: String, username: String?) -> Unit,
			onTapLink: (url: String) -> Unit,
			onTapFollowButton: () -> Unit,
			onTapClaimButton: (challenge_name: String, payout: Int, challenge_id: String) -> Unit,
		) {

			/**
			 * Text, and link details
			 */
			with (itemView.findViewById<TextView>(R.id.text)) {
				text = notification.text
				setOnClickListener {
					onTapNotification(notification)
				}
			}

			// Mentions only carry a username, so the user id is left empty
			Slinky.link(itemView.findViewById(R.id.text), { username -> onTapUser("", username) }) { url ->
				onTapLink(url)
			}

			/**
			 * Image
			 */
			val isFollowingIcon = notification.action == NotificationAction.UserBookmark
			// The follow button is shown only for UserBookmark actions; the other branches below
			// may hide it again.
			with (itemView.findViewById<FollowButton>(R.id.btn_follow_notification)) {
				isVisible = isFollowingIcon
			}
			// The card image frame is shown only for post, list, comment and card comment actions.
			itemView.findViewById<View>(R.id.cardImage).isVisible = when (notification.action) {
				NotificationAction.Post,
				NotificationAction.List,
				NotificationAction.Comment,
				NotificationAction.CardComment -> true
				else -> false
			}

			// Non-follow rows load the notification image at 108 by 132. Follow rows leave the
			// image alone and set up the follow button from the related user instead.
			if (!isFollowingIcon) {
				Temple.loadImageCache(itemView.findViewById(R.id.image), notification.image, itemView.context, 108, 132)
			} else {
				notification.relatedUser?.let {
					it.username?.let {  username ->
						itemView.findViewById<FollowButton>(R.id.btn_follow_notification).setUsername(username)
					}

					// If the user or its follow state is null, the button keeps the visibility set
					// above. Only NONE and INCOMING keep it. The lambda given to setState
					// recomputes visibility from the state it receives and attaches the extra
					// listener that reports follow taps.
					it.followState()?.let {  followState ->
						when(followState) {
							FollowState.NONE,
							FollowState.INCOMING -> {
								itemView.findViewById<FollowButton>(R.id.btn_follow_notification).setState(followState, {
									itemView.findViewById<FollowButton>(R.id.btn_follow_notification).isVisible = it == FollowState.NONE || it == FollowState.INCOMING
									itemView.findViewById<FollowButton>(R.id.btn_follow_notification).setAdditionalListener {
										onTapFollowButton()
									}
								}, null)
							}
							else -> {
								itemView.findViewById<FollowButton>(R.id.btn_follow_notification).isVisible = false
							}
						}
					}
				}
			}

			/**
			 * Row Background & Text style
			 */

			with (itemView.findViewById<TextView>(R.id.date)) {
				text = notification.created.getRelativeTime()
			}

			// The comparison is strict, so a notification created exactly at the seen time counts
			// as read; unread rows show the indicator view and use bold text.
			if (notification.created.time > lastSeen) {
				// new or unread

				itemView.findViewById<ImageView>(R.id.notification_root_layout).isVisible = true
				val gbold = ResourcesCompat.getFont(itemView.context, R.font.gilroybold)
				itemView.findViewById<TextView>(R.id.text).typeface = gbold
				itemView.findViewById<TextView>(R.id.date).typeface = gbold
			} else {
				// read
				itemView.findViewById<ImageView>(R.id.notification_root_layout).isVisible = false
				// Read rows hide the indicator and switch both text views back to the medium font.
				val gmedium = ResourcesCompat.getFont(itemView.context, R.font.gilroymedium)
				itemView.findViewById<TextView>(R.id.text).typeface = gmedium
				itemView.findViewById<TextView>(R.id.date).typeface = gmedium
			}

			/**
			 * Avatar
			 */

			itemView.findViewById<ImageView>(R.id.avatar).isVisible = false
			// Both avatar views start hidden so a recycled row never keeps an earlier user's
			// avatar when this notification has no related user.
			itemView.findViewById<TextView>(R.id.tv_placeholder_noti).isVisible = false
			// Tapping either the picture or the initials placeholder opens the related user with
			// its id and username.
			notification.relatedUser?.let { user ->
				itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
					onTapUser(user._id, user.username)
				}
				itemView.findViewById<TextView>(R.id.tv_placeholder_noti).setOnClickListener {
					onTapUser(user._id, user.username)
				}
				// A user with a picture gets the loaded avatar; without one, the placeholder shows
				// initials from the name, themed by profile_theme.
				if (user.picture != null) {
					itemView.findViewById<ImageView>(R.id.avatar).isVisible = true
					itemView.findViewById<TextView>(R.id.tv_placeholder_noti).isVisible = false
					Temple.loadAvatar(itemView.findViewById(R.id.avatar), notification.relatedUser?.picture, itemView.context)
				} else {
					itemView.findViewById<ImageView>(R.id.avatar).isVisible = false
					itemView.findViewById<TextView>(R.id.tv_placeholder_noti).isVisible = true
					itemView.findViewById<TextView>(R.id.tv_placeholder_noti).text = PlaceholderTheme.initialsFromName(notification.relatedUser?.name)
					itemView.context?.let {
						PlaceholderTheme.setPlaceholderTheme(
							it,
							itemView.findViewById(R.id.tv_placeholder_noti),
							notification.relatedUser?.profile_theme
						)
					}
				}
			} ?: run {
				// no user to open: replace any recycled tap handlers with no-ops
				itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
				}
				itemView.findViewById<TextView>(R.id.tv_placeholder_noti).setOnClickListener {
				}}

			// Hidden by default and shown again only for a positive gem count below.
			itemView.findViewById<Button>(R.id.claimButton).isVisible = false




			// A gemback notification always shows the gem icon in the avatar slot, replacing any
			// avatar or initials set above.
			if (notification.type == "gemback") {
				itemView.findViewById<ImageView>(R.id.avatar).isVisible = true
				itemView.findViewById<TextView>(R.id.tv_placeholder_noti).isVisible = false
				itemView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.ic_challenge_gems)
			}

			// A null gem count leaves the claim button hidden.
			notification.gems?.let { gems ->
				if (gems > 0) {

					// The gem icon takes the avatar slot only when there is no related user whose
					// avatar was already set.
					if (notification.relatedUser == null) {
						itemView.findViewById<ImageView>(R.id.avatar).isVisible = true
						itemView.findViewById<TextView>(R.id.tv_placeholder_noti).isVisible = false
						itemView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.ic_challenge_gems)
					}

					itemView.findViewById<Button>(R.id.claimButton).isVisible = true
					with (itemView.findViewById<Button>(R.id.claimButton)) {
						// The label is built from the claim_gems string with the gem count as its
						// argument.
						text = itemView.context.getString(R.string.claim_gems, notification.gems.toString())
						// Already-claimed gems show a disabled button. Otherwise a tap passes the
						// text, the payout and the id to the callback. It then disables the button
						// and marks the model as claimed, so a later rebind of the same object
						// keeps it disabled.
						if (notification.gems_claimed == true) {
							itemView.findViewById<Button>(R.id.claimButton).isEnabled = false
						} else {
							itemView.findViewById<Button>(R.id.claimButton).isEnabled = true
							itemView.findViewById<Button>(R.id.claimButton).setOnClickListener {
								notification.gems?.let { payout ->
									onTapClaimButton(notification.text, payout, notification._id)
								}
								itemView.findViewById<Button>(R.id.claimButton).isEnabled = false
								notification.gems_claimed = true
							}
						}

					}
				} else {
					itemView.findViewById<Button>(R.id.claimButton).isVisible = false
				}
			}

			// Tapping anywhere on the row opens the notification, the same as tapping its text.
			itemView.setOnClickListener {
				onTapNotification(notification)
			}
		}
	}

	companion object {
		/**
		 * View types returned by getItemViewType and checked in onCreateViewHolder.
		 */
		private const val HEADER = 0
		private const val ITEM = 1
	}
}
