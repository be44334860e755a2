/*
 * Pairs each server audit state with its numeric code and the string resource the lists show. The
 * codes run 0 to 13 in declaration order, so each code equals the entry's ordinal.
 */
package com.drarara.data.type

import androidx.annotation.StringRes
import com.drarara.base.R

/**
 * 服务端审核状态。TODO is the fallback for any unknown stored code (Converters).
 */
enum class AuditState(val code: Int, @StringRes val description: Int) {
    TODO(0, R.string.data_audit_state_todo),
    WAITING(1, R.string.data_audit_state_waiting),
    AUDITING(2, R.string.data_audit_state_auditing),
    GRABBED(3, R.string.data_audit_state_grabbed),
    REBUT(4, R.string.data_audit_state_rebut),
    REBUT_AUDITING(5, R.string.data_audit_state_rebut_auditing),
    REBUT_MAKEUP(6, R.string.data_audit_state_rebut_makeup),
    REBUT_RERECORD(7, R.string.data_audit_state_rebut_rerecord),
    REVIEW(8, R.string.data_audit_state_review),
    PASS(9, R.string.data_audit_state_pass),
    EXEMPTION(10, R.string.data_audit_state_exemption),
    FINISHED(11, R.string.data_audit_state_finished),
    FAILED(12, R.string.data_audit_state_failed),
    MERGING(13, R.string.data_audit_state_merging)
}
