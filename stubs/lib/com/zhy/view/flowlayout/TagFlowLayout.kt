// Stand-in for com.zhy.view.flowlayout (FlowLayout tag library), which is not served here: a FlowLayout of the
// adapter's views in which a click selects or deselects a tag (the view's isSelected), up to setMaxSelectCount
// (with a maximum of 1 the new tag replaces the old one; -1 means no limit), and reports the selected positions.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FlowLayout(context, attrs) {

    private var tagAdapter: TagAdapter<*>? = null
    private val selectedView = HashSet<Int>()
    private var maxSelectCount = -1
    private var onSelectListener: OnSelectListener? = null

    var adapter: TagAdapter<*>
        get() = tagAdapter!!
        set(value) {
            tagAdapter = value
            value.onDataChanged = { changeAdapter() }
            selectedView.clear()
            changeAdapter()
        }

    fun setMaxSelectCount(count: Int) {
        maxSelectCount = count
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        onSelectListener = listener
    }

    private fun changeAdapter() {
        val adapter = tagAdapter ?: return
        removeAllViews()
        selectedView.clear()
        for (i in 0 until adapter.getCount()) {
            val view = viewOf(adapter, i)
            addView(view)
            if (i in adapter.preCheckedList) {
                selectedView.add(i)
                view.isSelected = true
            }
            view.setOnClickListener { onTagClick(i) }
        }
    }

    private fun <T> viewOf(adapter: TagAdapter<T>, position: Int) =
        adapter.getView(this, position, adapter.getItem(position))

    private fun onTagClick(position: Int) {
        val view = getChildAt(position)
        if (position in selectedView) {
            selectedView.remove(position)
            view.isSelected = false
        } else if (maxSelectCount == 1 && selectedView.size == 1) {
            val old = selectedView.first()
            getChildAt(old).isSelected = false
            selectedView.clear()
            selectedView.add(position)
            view.isSelected = true
        } else if (maxSelectCount > 0 && selectedView.size >= maxSelectCount) {
            return
        } else {
            selectedView.add(position)
            view.isSelected = true
        }
        onSelectListener?.onSelected(HashSet(selectedView))
    }

    fun interface OnSelectListener {
        fun onSelected(selectPosSet: Set<Int>)
    }
}
