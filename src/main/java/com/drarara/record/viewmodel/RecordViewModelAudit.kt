/*
 * Each read creates a new, empty MutableLiveData, never a shared one.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData

internal val recordViewModelAudit: MutableLiveData<ArrayList<Any>>
  inline get() = MutableLiveData()
