/*
 * Each read returns a new, empty MutableLiveData holding no remote location.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData

import com.drarara.record.viewmodel.im.IMModel

internal val recordViewModelLocation: MutableLiveData<IMModel.Location>
  inline get() = MutableLiveData()
