/*
 * Swallows every touch on a RecyclerView: it intercepts all events and then ignores them, which
 * blocks scrolling and child clicks.
 */
package com.drarara.record.ui

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class TabTouchListener : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
