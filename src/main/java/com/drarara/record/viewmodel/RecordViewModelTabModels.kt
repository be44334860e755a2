/*
 * Returns a new, empty tab model list on every call.
 */
package com.drarara.record.viewmodel

import com.drarara.record.ui.tab.TabModel

internal fun RecordViewModel.createTabModels(): ArrayList<TabModel>  = ArrayList()
