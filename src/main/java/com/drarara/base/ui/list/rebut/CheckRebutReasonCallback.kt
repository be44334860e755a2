/*
 * A fun interface, so callers can pass a plain lambda.
 */
package com.drarara.base.ui.list.rebut

/**
 * 查看驳回原因：点击驳回列表项时回调其投保单号。
 */
fun interface CheckRebutReasonCallback {
    fun onClick(transactionNo: String)
}
