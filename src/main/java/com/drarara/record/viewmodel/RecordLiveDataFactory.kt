/*
 * Each call builds a new LiveData of RecordModel values wrapped in LiveDataEvent.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.record.data.model.RecordModel
import com.weltevo.base.data.LiveDataEvent

internal val RecordLiveDataFactory = { MutableLiveData<LiveDataEvent<RecordModel>>() }
