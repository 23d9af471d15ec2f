// Stand-in for com.zhy.view.flowlayout (FlowLayout tag library), which is not served here: the adapter that makes
// one view per item for a TagFlowLayout and holds the positions to show as selected.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {
    internal val preCheckedList = HashSet<Int>()
    internal var onDataChanged: (() -> Unit)? = null

    fun getCount(): Int = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout?, position: Int, t: T?): View

    /** Shows these positions as selected (without telling the OnSelectListener). */
    fun setSelectedList(set: Set<Int>?) {
        preCheckedList.clear()
        if (set != null) preCheckedList.addAll(set)
        onDataChanged?.invoke()
    }
}
