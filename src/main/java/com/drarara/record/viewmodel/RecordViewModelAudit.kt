package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData as u_2

/**
 * The getter builds a new instance on every read, so reads never share one.
 */
internal val recordViewModelAudit: u_2<ArrayList<Any>>
  inline get() = u_2()
