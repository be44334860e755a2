package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData
import com.drarara.record.data.model.PDFWrapModel

/**
 * Each invoke returns a new MutableLiveData<PDFWrapModel>, so no instance is shared.
 */
object PdfDialogFactory : () -> MutableLiveData<PDFWrapModel> {

    override fun invoke() = MutableLiveData<PDFWrapModel>()

}
