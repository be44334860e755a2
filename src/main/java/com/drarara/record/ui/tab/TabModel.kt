/*
 * Holds one tab's label and a mutable selected flag for binding.
 */
package com.drarara.record.ui.tab

data class TabModel(val text: String, var tabSelected: Boolean)
