/*
 * Each call builds a new LiveData whose TipWrapModel value may be null.
 */
package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.record.data.model.TipWrapModel

internal val SecondTipsFactory = {
    MutableLiveData<TipWrapModel?>()
}
