/*
 * Binds a list of Post objects into RecyclerView feed cards. Each card shows the author, either
 * the post's picture or a blob background chosen by position, the related collection, the writeup,
 * the relative time, and like and comment counts. swapData replaces the whole list and rebinds
 * every row. The single holder type re-runs bind on each reuse, setting view visibility in both
 * branches so recycled rows carry nothing over. Taps go to the constructor callbacks; the like tap
 * also flips liked and adjusts num_likes on the Post in place before repainting the row.
 */
package travel.lemi.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import travel.lemi.R
import travel.lemi.models.Post
import travel.lemi.util.PlaceholderTheme
import travel.lemi.util.Temple
import travel.lemi.util.findDimension
import travel.lemi.util.getRelativeTime

/**
 * The Int given to onLike, onComment and onTabPost is the adapter position captured when the row
 * was bound, not looked up at tap time.
 */
class PeopleSayingListAdapter(
    private val onClick: (String) -> Unit,
    private val onLike: (post: Post , Pos: Int) -> Unit,
    private val onComment: (post: Post , Pos: Int) -> Unit,
    private val onShare: (post: Post) -> Unit,
    private val onTabAvatar: (post: Post) -> Unit,
    private val onTabList: (post: Post) -> Unit,
    private val onTabPost: (post: Post,Pos:Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_ITEM = 1
    }

    /**
     * Replaced as a whole by swapData; bind also reads its size to decide whether a row should
     * fill the parent.
     */
    private var items: List<Post> = emptyList()
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * There is a single row type, so every holder made by onCreateViewHolder passes the type check
     * in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PeopleSayingListHolder){
            val item=items[position]
            holder.bind(item,position)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view= LayoutInflater.from(parent.context).inflate(R.layout.row_people_saying,parent,false)
        return  PeopleSayingListHolder(view)
    }

    /**
     * Stores the given list reference and calls notifyDataSetChanged, which rebinds all rows and
     * re-checks the one-item full-size layout.
     */
    fun swapData(post: List<Post>) {
        items=post
        notifyDataSetChanged()
    }

    inner class PeopleSayingListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Saved when the holder is built so that a row stretched for a one-item list can get its
         * normal size back when reused in a longer list.
         */
        private val defaultParams = itemView.layoutParams
        fun bind(item: Post, position: Int) {
            // With exactly one post the row fills the parent in both directions; otherwise the
            // saved params are put back, and the reference check swaps them only if they were
            // replaced.
            if (items.size==1){
                val params = ConstraintLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                itemView?.layoutParams = params
            }else if (itemView.layoutParams !== defaultParams){
                itemView.layoutParams = defaultParams
            }
            itemView?.findViewById<TextView>(R.id.name_people)?.text = item.user?.name
            // Null when there is no user or the user has no picture.
            val avatar=item.user?.picture.takeUnless { item.user==null }
            // Business users with no picture show an initials placeholder instead of the image.
            // Other users always go through loadAvatar, even with a null picture, and always show
            // the image view.
            if (item.user?.isBusiness==true){
                if (avatar ==null){
                    itemView?.findViewById<TextView>(R.id.tv_profile_photo_placeholder_people)?.visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.avatar_people).visibility = View.GONE
                }else {
                    itemView?.findViewById<ImageView>(R.id.avatar_people)
                        ?.let { itemView.context?.let { it1 -> Temple.loadAvatar(it, avatar, it1,180) } }
                    itemView?.findViewById<TextView>(R.id.tv_profile_photo_placeholder_people)?.visibility =
                        View.GONE
                    itemView?.findViewById<ImageView>(R.id.avatar_people)?.visibility =
                        View.VISIBLE
                }
            }else{
                itemView.context?.let {
                    itemView?.findViewById<ImageView>(R.id.avatar_people)
                        ?.let { it1 -> Temple.loadAvatar(it1, avatar, it) }
                }
                itemView?.findViewById<TextView>(R.id.tv_profile_photo_placeholder_people)?.visibility =
                    View.GONE
                itemView?.findViewById<ImageView>(R.id.avatar_people)?.visibility =
                    View.VISIBLE
            }
            // Initials and theme are applied on every bind, even while the placeholder is hidden,
            // so it is ready whenever the business branch shows it.
            itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder_people)?.text =
                PlaceholderTheme.initialsFromName(item.user?.name)
            itemView.context?.let {
                itemView.findViewById<TextView>(R.id.tv_profile_photo_placeholder_people)
                    ?.let { it1 ->
                        PlaceholderTheme.setPlaceholderTheme(
                            it,
                            it1,
                            item.user?.profile_theme
                        )
                    }
            }

            // One of five blob backgrounds, chosen by position, for posts without a picture
            val blob=position%5

            // The last element of pictures, reached through reversal; for [a, b, c] this is c.
            var pic = item.pictures?.reversed()?.firstOrNull()

            // findDimension gets the same reversed list; only a result of "default" turns on
            // centerCrop below.
            val dim=findDimension(item.pictures?.reversed()?: emptyList())

            if(pic!=null){
                itemView?.findViewById<ImageView>(R.id.iv_people_bg)?.visibility =View.VISIBLE
                Temple.loadPicture(itemView.context,itemView?.findViewById<ImageView>(R.id.iv_people_bg),pic,640,400,
                    placeholder = ContextCompat.getDrawable(itemView.context!!, R.drawable.placeholder), centerCrop = dim=="default",
                    backgroundColor = ContextCompat.getColor(itemView.context!!, R.color.space1000)
                    , cornerRadius = 8
                )
                itemView?.findViewById<TextView>(R.id.title_people)?.visibility =View.VISIBLE
                itemView?.findViewById<RelativeLayout>(R.id.llWithouImage)!!.visibility =View.GONE
                itemView.findViewById<View>(R.id.vWithoutImage).visibility =View.GONE

            }else{
                itemView?.findViewById<ImageView>(R.id.iv_people_bg)?.visibility =View.GONE
                itemView?.findViewById<TextView>(R.id.title_people)?.visibility =View.GONE
                itemView?.findViewById<RelativeLayout>(R.id.llWithouImage)!!.visibility =View.VISIBLE
                itemView.findViewById<View>(R.id.vWithoutImage).visibility =View.VISIBLE
                // For example, position 7 gives 7 % 5 = 2 and so the third blob; rows five apart
                // share the same blob.
                if (blob==0){
                    itemView.findViewById<ImageView>(R.id.Imgblobs).setImageResource(R.drawable.ic_blob_one)
                }else if (blob==1){
                    itemView.findViewById<ImageView>(R.id.Imgblobs).setImageResource(R.drawable.ic_blob_second)
                }else  if (blob==2){
                    itemView.findViewById<ImageView>(R.id.Imgblobs).setImageResource(R.drawable.ic_blob_third)
                }else  if (blob==3){
                    itemView.findViewById<ImageView>(R.id.Imgblobs).setImageResource(R.drawable.ic_blob_four)
                }else  if (blob==4){
                    itemView.findViewById<ImageView>(R.id.Imgblobs).setImageResource(R.drawable.ic_blob_five)
                }
            }
            itemView?.findViewById<TextView>(R.id.list)?.text = item.relatedCollection.title
            itemView?.findViewById<ImageView>(R.id.list_cover)?.let {
                Temple.loadTinyList(
                    it, item.relatedCollection,
                    itemView.context
                )
            }
            // A writeup longer than 60 characters gets 20sp and anything up to 60 gets 28sp, so 61
            // characters gives 20sp. A null writeup leaves the text size unchanged.
            val writeupLength = item.writeup?.length
            if (writeupLength != null) {
                if (writeupLength >60){
                    itemView?.findViewById<TextView>(R.id.title_WithoutImage)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F)
                }else{
                    itemView?.findViewById<TextView>(R.id.title_WithoutImage)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F)
                }
            }
            itemView?.findViewById<TextView>(R.id.tvTime)?.text = item.created?.let { getRelativeTime(it) }
            itemView?.findViewById<TextView>(R.id.title_people)?.text = item.writeup
            itemView?.findViewById<TextView>(R.id.title_WithoutImage)?.text = item.writeup
            itemView?.findViewById<TextView>(R.id.tvLike)?.text = item.num_likes.toString()
            itemView?.findViewById<TextView>(R.id.tvCommet)?.text = item.num_remarks.toString()
            // The like and comment icons are tinted from the post's flags on every bind, so a
            // recycled row shows the current post's state.
            if (item.liked){
                itemView.findViewById<ImageView>(R.id.ImgLike)?.setColorFilter(itemView.resources.getColor(R.color.colorPrimary))

            }else{
                itemView.findViewById<ImageView>(R.id.ImgLike)?.setColorFilter(itemView.resources.getColor(R.color.space600))
            }
            if (item.commented){
                itemView.findViewById<ImageView>(R.id.ImgCommet)?.setColorFilter(itemView.resources.getColor(R.color.colorPrimary))
            }else{
                itemView.findViewById<ImageView>(R.id.ImgCommet)?.setColorFilter(itemView.resources.getColor(R.color.space600))
            }
            // liked is flipped before onLike runs, so the callback sees the new state, while
            // num_likes changes afterwards, so it sees the old count. For example, a liked post
            // with 5 likes reaches onLike with liked false and 5, and the row then shows 4.
            itemView?.findViewById<ImageView>(R.id.ImgLike)?.setOnClickListener {
                if (item.liked){
                    item.liked=false
                    onLike(item,position)
                    item.num_likes--
                    itemView.findViewById<ImageView>(R.id.ImgLike)?.setColorFilter(itemView.resources.getColor(R.color.space600))
                    itemView.findViewById<TextView>(R.id.tvLike)?.text = item.num_likes.toString()
                }else{
                    item.liked=true
                    onLike(item,position)
                    item.num_likes++
                    itemView.findViewById<ImageView>(R.id.ImgLike)?.setColorFilter(itemView.resources.getColor(R.color.colorPrimary))
                    itemView.findViewById<TextView>(R.id.tvLike)?.text = item.num_likes.toString()
                }
            }
            // Only forwards the tap; the commented flag and num_remarks are not touched here.
            itemView?.findViewById<ImageView>(R.id.ImgCommet)?.setOnClickListener {
                onComment(item,position)
            }
            itemView?.findViewById<ImageView>(R.id.ImgShare)?.setOnClickListener {
                onShare(item)
            }
            // The avatar and the name row below both lead to onTabAvatar.
            itemView?.findViewById<ImageView>(R.id.avatar_people)?.setOnClickListener {
                onTabAvatar(item)
            }
            itemView?.findViewById<LinearLayout>(R.id.llName)?.setOnClickListener {
                onTabAvatar(item)
            }
            itemView?.findViewById<TextView>(R.id.list)?.setOnClickListener {
                onTabList(item)
            }
            // The picture, the captioned title and the no-image title all open the post through
            // onTabPost.
            itemView?.findViewById<ImageView>(R.id.iv_people_bg)?.setOnClickListener {
                onTabPost(item,position)
            }
            itemView?.findViewById<TextView>(R.id.title_people)?.setOnClickListener {
                onTabPost(item,position)
            }
            itemView?.findViewById<TextView>(R.id.title_WithoutImage)?.setOnClickListener {
                onTabPost(item,position)
            }

        }
    }
}
