/*
 * Always returns the same fragment it was built with, as a producer function.
 */
package com.drarara.record.ui

import androidx.fragment.app.Fragment

internal class ViewModelOwnerProvider<out OWNER : Fragment>(
    private val fragment: OWNER
) : Function0<OWNER> {

    override fun invoke(): OWNER = fragment
}
