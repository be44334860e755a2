/*
 * Returns a new, empty, mutable list for tip items on each call.
 */
package com.drarara.record.ui

object TipItemsFactory : () -> ArrayList<Any> {
    override fun invoke(): ArrayList<Any> {
        return ArrayList()
    }
}
