/*
 * Maps the app's state and type enums to the Int codes kept in the database and back, with one
 * pair of functions per type. Each to-Int function reads the constant's own code or status field,
 * and each from-Int function matches the stored number against those same fields in order. Each
 * type handles an unknown number in its own way: upload state and file type give null, transaction
 * type throws, and template type and audit state fall back to a fixed constant.
 */
package com.drarara.data.database

import com.drarara.data.type.AuditState
import com.drarara.data.type.FileType
import com.drarara.data.type.TemplateType
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState

class Converters {

    fun uploadStateToInt(state: UploadState?): Int {
        // A null state is stored as 0.
        return state?.code ?: 0
    }

    fun intToUploadState(state: Int): UploadState? {
        // A number that matches no listed code gives null rather than an error.
        return when (state) {
            UploadState.NOT_RECORD.code -> UploadState.NOT_RECORD
            UploadState.NOT_UPLOAD.code -> UploadState.NOT_UPLOAD
            UploadState.UPLOAD_WAITING.code -> UploadState.UPLOAD_WAITING
            UploadState.UPLOADING.code -> UploadState.UPLOADING
            UploadState.UPLOAD_FAILED.code -> UploadState.UPLOAD_FAILED
            UploadState.SUBMIT_WAITING.code -> UploadState.SUBMIT_WAITING
            UploadState.SUBMITTING.code -> UploadState.SUBMITTING
            UploadState.SUBMIT_FAILED.code -> UploadState.SUBMIT_FAILED
            UploadState.SUCCEEDED.code -> UploadState.SUCCEEDED
            UploadState.MERGE_WAITING.code -> UploadState.MERGE_WAITING
            UploadState.MERGING.code -> UploadState.MERGING
            UploadState.MERGE_FAILED.code -> UploadState.MERGE_FAILED
            else -> null
        }
    }

    fun transactionTypeToInt(transactionType: TransactionType) = transactionType.code

    fun intToTransactionType(state: Int) = when (state) {
        TransactionType.TODO.code -> TransactionType.TODO
        TransactionType.REBUT.code -> TransactionType.REBUT
        TransactionType.UPLOADED.code -> TransactionType.UPLOADED
        else -> throw IllegalArgumentException("")
    }

    fun transactionFileTypeToInt(fileType: FileType): Int {
        // File types are stored by their status field, not by a code.
        return fileType.status
    }

    fun intToTransactionFileType(state: Int): FileType? {
        return when (state) {
            FileType.VIDEO.status -> FileType.VIDEO
            FileType.PHOTO.status -> FileType.PHOTO
            FileType.PDF.status -> FileType.PDF
            else -> null
        }
    }

    /**
     * This when has no else branch, so a new TemplateType constant stops this compiling until it
     * gets a branch here.
     */
    fun templateTypeToInt(type: TemplateType) = when (type) {
        TemplateType.TEXT -> TemplateType.TEXT.code
        TemplateType.VOICE -> TemplateType.VOICE.code
        TemplateType.PDF -> TemplateType.PDF.code
        TemplateType.SIGNATURE -> TemplateType.SIGNATURE.code
        TemplateType.SIGNATURE_VOICE -> TemplateType.SIGNATURE_VOICE.code
        TemplateType.PDF_VOICE -> TemplateType.PDF_VOICE.code
        TemplateType.PDF_SIGNATURE -> TemplateType.PDF_SIGNATURE.code
        TemplateType.COPY -> TemplateType.COPY.code
        TemplateType.CREDENTIALS -> TemplateType.CREDENTIALS.code
        TemplateType.ID_CARD -> TemplateType.ID_CARD.code
        TemplateType.FACE_ID -> TemplateType.FACE_ID.code
        TemplateType.WEB -> TemplateType.WEB.code
        TemplateType.SIGNATURE_RESULT_VOICE -> TemplateType.SIGNATURE_RESULT_VOICE.code
    }

    fun intToTemplateType(state: Int) = when (state) {
        TemplateType.TEXT.code -> TemplateType.TEXT
        TemplateType.VOICE.code -> TemplateType.VOICE
        TemplateType.PDF.code -> TemplateType.PDF
        TemplateType.SIGNATURE.code -> TemplateType.SIGNATURE
        TemplateType.SIGNATURE_VOICE.code -> TemplateType.SIGNATURE_VOICE
        TemplateType.PDF_VOICE.code -> TemplateType.PDF_VOICE
        TemplateType.PDF_SIGNATURE.code -> TemplateType.PDF_SIGNATURE
        TemplateType.COPY.code -> TemplateType.COPY
        TemplateType.CREDENTIALS.code -> TemplateType.CREDENTIALS
        TemplateType.ID_CARD.code -> TemplateType.ID_CARD
        TemplateType.FACE_ID.code -> TemplateType.FACE_ID
        TemplateType.WEB.code -> TemplateType.WEB
        TemplateType.SIGNATURE_RESULT_VOICE.code -> TemplateType.SIGNATURE_RESULT_VOICE
        else -> TemplateType.TEXT
    }

    fun auditStateToInt(auditState: AuditState) = auditState.code

    /**
     * Branches are tried top to bottom, so if two constants shared a code the one listed first
     * would win.
     */
    fun intToAuditState(state: Int) = when (state) {
        AuditState.WAITING.code -> AuditState.WAITING
        AuditState.AUDITING.code -> AuditState.AUDITING
        AuditState.GRABBED.code -> AuditState.GRABBED
        AuditState.REBUT.code -> AuditState.REBUT
        AuditState.REBUT_AUDITING.code -> AuditState.REBUT_AUDITING
        AuditState.REBUT_MAKEUP.code -> AuditState.REBUT_MAKEUP
        AuditState.REBUT_RERECORD.code -> AuditState.REBUT_RERECORD
        AuditState.REVIEW.code -> AuditState.REVIEW
        AuditState.PASS.code -> AuditState.PASS
        AuditState.EXEMPTION.code -> AuditState.EXEMPTION
        AuditState.FINISHED.code -> AuditState.FINISHED
        AuditState.FAILED.code -> AuditState.FAILED
        AuditState.MERGING.code -> AuditState.MERGING
        else -> AuditState.TODO
    }
}
