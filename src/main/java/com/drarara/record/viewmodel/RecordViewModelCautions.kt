package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData as u_2

/**
 * Each read constructs a fresh instance, so nothing is shared between reads.
 */
internal val recordViewModelCautions: u_2<List<String>>
  inline get() = u_2()
