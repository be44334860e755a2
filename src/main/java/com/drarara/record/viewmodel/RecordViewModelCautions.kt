/*
 * Each read returns a fresh, empty MutableLiveData instance for cautions.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData

internal val recordViewModelCautions: MutableLiveData<List<String>>
  inline get() = MutableLiveData()
