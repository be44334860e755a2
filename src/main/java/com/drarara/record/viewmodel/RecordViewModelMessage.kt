package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData as u_2

import com.weltevo.base.data.LiveDataEvent

/**
 * Each read constructs a fresh instance, so nothing is shared between reads.
 */
internal val recordViewModelMessage: u_2<LiveDataEvent<String>>
  inline get() = u_2()
