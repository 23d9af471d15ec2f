/*
 * Lists transactions, showing at most the first 10 after swapData until allTransactions expands
 * the list to every item. Each row shows a title, value, subtitle and date, an optional second
 * title and value line, and either an avatar or a default gems icon. rowCount, not items.size, is
 * the item count, and each change to it is copied into the shared SIZE.
 */
package travel.lemi.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_transaction.view.*
import travel.lemi.R
import travel.lemi.models.Transaction
import travel.lemi.util.Temple

class TransactionListAdapter(
    private val onClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var items: List<Transaction> = emptyList()
    private var rowCount = 0
    companion object {
        // Number of rows last set by any instance. It lives in the companion, so all instances
        // share it. swapData caps it at 10 and allTransactions lifts the cap.
        public var SIZE                  = 0
        public const val TYPE_ITEM       = 1
    }
    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, so onCreateViewHolder ignores viewType.
        return TYPE_ITEM
    }
    //MARK: overriden methods
    override fun getItemCount(): Int {
        return rowCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TransactionListHolder -> {
                val transactionListHolder = holder
                val transaction = items[position]
                transactionListHolder.bind(transaction, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = TransactionListHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.row_transaction, parent, false))

    fun swapData(transaction: List<Transaction>) {
        items = transaction
        // Caps the visible rows at 10: 25 transactions give 10 rows and 4 give 4, while items
        // keeps all of them for allTransactions.
        rowCount = Math.min(transaction.size, 10)
        SIZE = rowCount
        notifyDataSetChanged()
    }

    fun allTransactions() {
        // Shows every item from the last swapData; before any swapData, items is empty and this
        // gives 0 rows.
        rowCount = items.size
        SIZE = rowCount
        notifyDataSetChanged()
    }

    inner class TransactionListHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: Transaction, position: Int) {
            itemView.apply {
                tv_title.text      = item.title
                tv_value.text      = item.value
                tv_subtitle.text   = item.subtitle
                tv_date.text       = item.date
                // Color.parseColor throws IllegalArgumentException when valueColor is not a color
                // string it recognises.
                tv_value.setTextColor(Color.parseColor(item.valueColor))
                // A null or empty title2 hides the second line and its arrow; both branches set
                // visibility because holders are recycled.
                if(item.title2.isNullOrEmpty()) {
                    img_next.visibility          = View.GONE
                    rl_SecondTitle.visibility    = View.GONE
                } else {
                    tv_titleSecond.text      = item.title2
                    tv_valueSecond.text      = item.value2
                    tv_valueSecond.setTextColor(Color.parseColor(item.value2Color))
                    img_next.visibility          = View.VISIBLE
                    rl_SecondTitle.visibility    = View.VISIBLE
                }
                if (item.picture != null) {
                    Temple.loadAvatar(avatar_people, item.picture, context, 80)
                } else {
                    avatar_people.setImageResource(R.drawable.ic_transaction_gems)
                }
                // The spacer is hidden only on the row whose position is the last index of items,
                // which is the full list rather than rowCount.
                space2.visibility = if (position + 1 == items.size) View.GONE else View.VISIBLE
            }
        }
    }
}
