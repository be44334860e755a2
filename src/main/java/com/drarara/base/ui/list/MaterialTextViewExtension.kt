/*
 * Maps upload and audit states to blue, red or green color resources and applies the resolved
 * color to a MaterialTextView's background or text, so a list item's state label is tinted by its
 * state. Each state type has one background function and one text function that group the states
 * into colors the same way, and the two must be changed together or a label's text and background
 * will disagree. Because no when here has an else branch, adding a value to either state type
 * stops these mappings from compiling until that value is placed in a group.
 */
package com.drarara.base.ui.list

import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.data.type.AuditState
import com.drarara.data.type.UploadState
import com.weltevo.base.extension.colorInt

/**
 * Resolves the chosen resource id to a color int through colorInt on the view's context before
 * setting it; for example AuditState.REBUT picks the red background resource.
 */
fun MaterialTextView.auditStateBackgroundColor(state: AuditState) {
    setBackgroundColor(
        context.colorInt(
            when (state) {
                AuditState.AUDITING,
                AuditState.TODO,
                AuditState.MERGING,
                AuditState.REVIEW,
                AuditState.GRABBED,
                AuditState.REBUT_AUDITING,
                AuditState.WAITING -> R.color.drarara_item_state_bg_color_blue
                AuditState.FAILED,
                AuditState.REBUT,
                AuditState.REBUT_MAKEUP,
                AuditState.REBUT_RERECORD -> R.color.drarara_item_state_bg_color_red
                AuditState.PASS,
                AuditState.EXEMPTION,
                AuditState.FINISHED -> R.color.drarara_item_state_bg_color_green
            }
        )
    )
}

/**
 * Uses the same state groups as auditStateBackgroundColor but picks the text color resources, so
 * each state's text and background come from the same color family.
 */
fun MaterialTextView.auditStateTextColor(state: AuditState) {
    setTextColor(
        context.colorInt(
            when (state) {
                AuditState.AUDITING,
                AuditState.TODO,
                AuditState.MERGING,
                AuditState.REVIEW,
                AuditState.GRABBED,
                AuditState.REBUT_AUDITING,
                AuditState.WAITING -> R.color.drarara_item_state_text_color_blue
                AuditState.FAILED,
                AuditState.REBUT,
                AuditState.REBUT_MAKEUP,
                AuditState.REBUT_RERECORD -> R.color.drarara_item_state_text_color_red
                AuditState.PASS,
                AuditState.EXEMPTION,
                AuditState.FINISHED -> R.color.drarara_item_state_text_color_green
            }
        )
    )
}

fun MaterialTextView.uploadStateBackgroundColor(state: UploadState) {
    setBackgroundColor(
        context.colorInt(
            when (state) {
                // Not-yet-recorded and waiting states share the green resources with SUCCEEDED, so
                // in the upload mapping green alone does not mean finished; red marks the three
                // failure states and blue the three in-progress ones.
                UploadState.NOT_RECORD,
                UploadState.UPLOAD_WAITING,
                UploadState.MERGE_WAITING,
                UploadState.SUBMIT_WAITING,
                UploadState.NOT_UPLOAD,
                UploadState.SUCCEEDED -> R.color.drarara_item_state_bg_color_green
                UploadState.SUBMIT_FAILED,
                UploadState.MERGE_FAILED,
                UploadState.UPLOAD_FAILED -> R.color.drarara_item_state_bg_color_red
                UploadState.SUBMITTING,
                UploadState.MERGING,
                UploadState.UPLOADING -> R.color.drarara_item_state_bg_color_blue
            }
        )
    )
}

fun MaterialTextView.uploadStateTextColor(state: UploadState) {
    setTextColor(
        context.colorInt(
            when (state) {
                UploadState.NOT_RECORD,
                UploadState.UPLOAD_WAITING,
                UploadState.MERGE_WAITING,
                UploadState.SUBMIT_WAITING,
                UploadState.NOT_UPLOAD,
                UploadState.SUCCEEDED -> R.color.drarara_item_state_text_color_green
                UploadState.SUBMIT_FAILED,
                UploadState.MERGE_FAILED,
                UploadState.UPLOAD_FAILED -> R.color.drarara_item_state_text_color_red
                UploadState.SUBMITTING,
                UploadState.MERGING,
                UploadState.UPLOADING -> R.color.drarara_item_state_text_color_blue
            }
        )
    )
}
