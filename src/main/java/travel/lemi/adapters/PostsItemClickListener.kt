/*
 * Click listener for a post row that hands the clicked view, together with all the row state
 * captured at construction, to PostsItemViewHolder.dispatchClick.
 */
package travel.lemi.adapters

import android.view.View

import travel.lemi.models.Card
import travel.lemi.models.LemiList

class PostsItemClickListener(val adapter : PostsAdapter, val list : LemiList, val card : Card, val flag : Boolean, val callback : Function2<*, *, *>, val holder : PostsAdapter.PostsItemViewHolder, val rowView : View) : View.OnClickListener {
    override fun onClick(viewItem: View) {
        PostsAdapter.PostsItemViewHolder.dispatchClick(adapter, list, card, flag, callback, holder, rowView, viewItem)
    }

}
