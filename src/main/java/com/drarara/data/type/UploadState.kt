package com.drarara.data.type

import androidx.annotation.StringRes
import com.drarara.base.R

/**
 * 上传状态。Code 0 is kept for "no state" (Converters); NOT_RECORD is 1 and every recorded state is
 * above it, as the not-recorded / recorded / all list queries expect.
 */
enum class UploadState(val code: Int, @StringRes val description: Int) {
    NOT_RECORD(1, R.string.data_upload_state_not_record),
    NOT_UPLOAD(2, R.string.data_upload_state_not_upload),
    UPLOAD_WAITING(3, R.string.data_upload_state_upload_waiting),
    UPLOADING(4, R.string.data_upload_state_uploading),
    UPLOAD_FAILED(5, R.string.data_upload_state_upload_failed),
    SUBMIT_WAITING(6, R.string.data_upload_state_submit_waiting),
    SUBMITTING(7, R.string.data_upload_state_submitting),
    SUBMIT_FAILED(8, R.string.data_upload_state_submit_failed),
    SUCCEEDED(9, R.string.data_upload_state_succeeded),
    MERGE_WAITING(10, R.string.data_upload_state_merge_waiting),
    MERGING(11, R.string.data_upload_state_merging),
    MERGE_FAILED(12, R.string.data_upload_state_merge_failed)
}
