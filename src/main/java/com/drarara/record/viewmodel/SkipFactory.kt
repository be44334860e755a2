/*
 * Each call builds a new LiveData of String values wrapped in LiveDataEvent.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.weltevo.base.data.LiveDataEvent

internal val SkipFactory = { MutableLiveData<LiveDataEvent<String>>() }
