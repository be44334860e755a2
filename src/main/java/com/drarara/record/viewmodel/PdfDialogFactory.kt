package com.drarara.record.viewmodel

import androidx.lifecycle.MutableLiveData as u_2
import com.drarara.record.data.model.PDFWrapModel

/**
 * Each invoke returns a new u_2<PDFWrapModel>, so no instance is shared.
 */
object PdfDialogFactory : () -> u_2<PDFWrapModel> {

    override fun invoke() = u_2<PDFWrapModel>()

}
