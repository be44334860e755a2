package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData as u_2

import com.drarara.record.viewmodel.im.IMModel

/**
 * The getter builds a new instance on every read, so no value is shared.
 */
internal val recordViewModelLocation: u_2<IMModel.Location>
  inline get() = u_2()
