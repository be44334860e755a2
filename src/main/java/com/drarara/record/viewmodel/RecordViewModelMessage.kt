/*
 * Each read returns a new, empty MutableLiveData for string message events.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData

import com.weltevo.base.data.LiveDataEvent

internal val recordViewModelMessage: MutableLiveData<LiveDataEvent<String>>
  inline get() = MutableLiveData()
