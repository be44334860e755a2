/*
 * Provides shorthands for the LayoutParams size constants, plus builders that create a params
 * object of one container type and let the caller fill it in a trailing lambda. None of these
 * functions touches its View receiver or argument: each builder returns a fresh object. That
 * object only takes effect once it is assigned to a view's layoutParams or passed to addView, and
 * its type must match the parent the view is added to. The size getters return the same framework
 * constants whatever the receiver.
 */
package com.weltevo.base.extension

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/*
 * Size constants and layout-params builders. Callers use the property form (`wrapContent`), the
 * getter form (`getWrapContent()`) and the receiver-as-argument form (`getWrapContent(this)`);
 * each needs its own declaration, and @JvmName keeps their JVM signatures apart.
 */

val View.wrapContent: Int
    get() = ViewGroup.LayoutParams.WRAP_CONTENT

@JvmName("wrapContentOf")
fun View.getWrapContent(): Int = wrapContent

@JvmName("wrapContentOfView")
fun getWrapContent(view: View): Int = view.wrapContent

val View.matchParent: Int
    get() = ViewGroup.LayoutParams.MATCH_PARENT

@JvmName("matchParentOf")
fun View.getMatchParent(): Int = matchParent

/**
 * MATCH_CONSTRAINT is the 0 size with which ConstraintLayout sizes the view from its constraints
 * instead.
 */
val View.matchConstraint: Int
    get() = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT

@JvmName("matchConstraintOf")
fun View.getMatchConstraint(): Int = matchConstraint

@JvmName("matchConstraintOfView")
fun getMatchConstraint(view: View): Int = view.matchConstraint

/**
 * The receiver is ignored: every instance returns the same PARENT_ID, the id used to constrain a
 * view against its parent's edges.
 */
val ConstraintLayout.LayoutParams.parentId: Int
    get() = ConstraintLayout.LayoutParams.PARENT_ID

@JvmName("parentIdOf")
fun ConstraintLayout.LayoutParams.getParentId(): Int = parentId

@JvmName("parentIdOfParams")
fun getParentId(params: ConstraintLayout.LayoutParams): Int = params.parentId

/**
 * block runs on the new params after width and height are set. For example,
 * constraintLayoutParams(matchConstraint, wrapContent) { topToTop = parentId } gives params pinned
 * to the parent's top. The default empty block leaves only the two sizes.
 */
fun View.constraintLayoutParams(
    width: Int,
    height: Int,
    block: ConstraintLayout.LayoutParams.() -> Unit = {}
): ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(width, height).apply(block)

/**
 * Receiver-as-argument form; it delegates to the extension, so both forms build identical params.
 */
@JvmName("constraintLayoutParamsOf")
fun constraintLayoutParams(
    view: View,
    width: Int,
    height: Int,
    block: ConstraintLayout.LayoutParams.() -> Unit = {}
): ConstraintLayout.LayoutParams = view.constraintLayoutParams(width, height, block)

fun View.linearLayoutParams(
    width: Int,
    height: Int,
    block: LinearLayout.LayoutParams.() -> Unit = {}
): LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height).apply(block)

@JvmName("linearLayoutParamsOf")
fun linearLayoutParams(
    view: View,
    width: Int,
    height: Int,
    block: LinearLayout.LayoutParams.() -> Unit = {}
): LinearLayout.LayoutParams = view.linearLayoutParams(width, height, block)

fun View.frameLayoutParams(
    width: Int,
    height: Int,
    block: FrameLayout.LayoutParams.() -> Unit = {}
): FrameLayout.LayoutParams = FrameLayout.LayoutParams(width, height).apply(block)

fun View.coordinatorLayoutParams(
    width: Int,
    height: Int,
    block: CoordinatorLayout.LayoutParams.() -> Unit = {}
): CoordinatorLayout.LayoutParams = CoordinatorLayout.LayoutParams(width, height).apply(block)

@JvmName("coordinatorLayoutParamsOf")
fun coordinatorLayoutParams(
    view: View,
    width: Int,
    height: Int,
    block: CoordinatorLayout.LayoutParams.() -> Unit = {}
): CoordinatorLayout.LayoutParams = view.coordinatorLayoutParams(width, height, block)

fun View.recyclerViewParams(
    width: Int,
    height: Int,
    block: RecyclerView.LayoutParams.() -> Unit = {}
): RecyclerView.LayoutParams = RecyclerView.LayoutParams(width, height).apply(block)

/**
 * AppBarLayout.LayoutParams also carry scroll flags, which block can set to decide how the child
 * scrolls with the app bar.
 */
fun View.appBarLayoutParams(
    width: Int,
    height: Int,
    block: AppBarLayout.LayoutParams.() -> Unit = {}
): AppBarLayout.LayoutParams = AppBarLayout.LayoutParams(width, height).apply(block)

@JvmName("appBarLayoutParamsOf")
fun appBarLayoutParams(
    view: View,
    width: Int,
    height: Int,
    block: AppBarLayout.LayoutParams.() -> Unit = {}
): AppBarLayout.LayoutParams = view.appBarLayoutParams(width, height, block)

fun View.toolbarParams(
    width: Int,
    height: Int,
    block: Toolbar.LayoutParams.() -> Unit = {}
): Toolbar.LayoutParams = Toolbar.LayoutParams(width, height).apply(block)

/**
 * Plain ViewGroup.LayoutParams have no margins or gravity, so block can only adjust width and
 * height here.
 */
fun View.viewGroupParams(
    width: Int,
    height: Int,
    block: ViewGroup.LayoutParams.() -> Unit = {}
): ViewGroup.LayoutParams = ViewGroup.LayoutParams(width, height).apply(block)
