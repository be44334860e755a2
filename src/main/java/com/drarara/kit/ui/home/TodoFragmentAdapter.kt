package com.drarara.kit.ui.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.drarara.data.type.UploadState

class TodoFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    private var allTodoFragment: TodoListFragment? = null
    private var notRecordFragment: TodoListFragment? = null
    private var recordedFragment: TodoListFragment? = null
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * Position 0 uses SUCCEEDED, 1 uses NOT_RECORD and 2 uses NOT_UPLOAD. Any other index throws,
     * which cannot happen while getItemCount returns 3.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> allTodoFragment
            ?: TodoListFragment.newInstance(UploadState.SUCCEEDED).also { allTodoFragment = it }
        1 -> notRecordFragment
            ?: TodoListFragment.newInstance(UploadState.NOT_RECORD).also { notRecordFragment = it }
        2 -> recordedFragment
            ?: TodoListFragment.newInstance(UploadState.NOT_UPLOAD).also { recordedFragment = it }
        else -> throw IllegalArgumentException("未设置的 position，请检查参数")
    }
}
