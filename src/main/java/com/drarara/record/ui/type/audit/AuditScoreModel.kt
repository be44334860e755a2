/*
 * Maps a numeric score to one of three bands, each with a colour and a label: 80 and above, 60 to
 * 79, and below 60.
 */
package com.drarara.record.ui.type.audit

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.drarara.record.R

data class AuditScoreModel(val score: Int) {

    @get:ColorInt
    val colorInt: Int
        get() = when {
            score >= 80 -> Color.parseColor("#1CA718")
            score >= 60 -> Color.parseColor("#FF9C00")
            else -> Color.parseColor("#D31146")
        }

    @get:StringRes
    val titleRes: Int
        get() = when {
            // Uses the same thresholds as colorInt, so the label always agrees with the tint.
            score >= 80 -> R.string.drarara_fragment_record_audit_score_green
            score >= 60 -> R.string.drarara_fragment_record_audit_score_yellow
            else -> R.string.drarara_fragment_record_audit_score_red
        }
}
