package com.drarara.base.ui.list.todo

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.drarara.base.R
import com.drarara.base.data.model.TransactionAndFileModel
import com.drarara.data.type.AuditState
import com.drarara.data.type.UploadState
import com.weltevo.base.extension.colorFromAttr
import com.weltevo.base.extension.colorInt
import com.weltevo.base.extension.colorStateListCompat
import com.weltevo.base.extension.colorStateListFromAttr
import com.weltevo.base.extension.constraintLayoutParams
import com.weltevo.base.extension.dp
import com.weltevo.base.extension.dpFloat
import com.weltevo.base.extension.frameLayoutParams
import com.weltevo.base.extension.matchConstraint
import com.weltevo.base.extension.matchParent
import com.weltevo.base.extension.onClick
import com.weltevo.base.extension.parentId
import com.weltevo.base.extension.recyclerViewParams
import com.weltevo.base.extension.wrapContent
import java.io.File
import kotlin.math.roundToInt
import com.google.android.material.card.MaterialCardView

/**
 * Card view for one row; init gives it RecyclerView layout params, so it is meant to be bound and
 * rebound by an adapter through setTransaction.
 */
class ToDoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * Reading this property creates every child, because each addView call reads another lazy
     * property. Children added later are drawn on top of earlier ones, so auditState, added after
     * ivImage, shows over the image.
     */
    private val container: ConstraintLayout by lazy {
        ConstraintLayout(context).apply {
            layoutParams = frameLayoutParams(
                matchParent,
                wrapContent,
            ) {
                // Inner padding of 12dp on every side, inside the card's own corner radius and
                // margins.
                val padding = 12.dp
                setPadding(padding, padding, padding, padding)
            }
            // Constraints below use sibling ids, so the order of these calls only sets drawing
            // order, not which constraints resolve.
            addView(transactionTitle)
            addView(ivImage)
            addView(insuranceNumTitle)
            addView(insuranceNum)
            addView(policyHolderTitle)
            addView(policyHolder)
            addView(timeTitle)
            addView(time)
            addView(auditState)
            addView(uploadState)
            addView(recordAndUpload)
            addView(edit)
            addView(delete)
            addView(uploadProgress)
            addView(textProgress)
        }
    }

    /**
     * Zero width between the parent's left edge and the upload-state label, with a 16dp gap, so a
     * long title wraps instead of running under the label.
     */
    internal val transactionTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTransactionTitle
            textSize = 14f
            setTypeface(this.typeface, Typeface.BOLD)
            setTextColor(context.colorInt(R.color.drarara_black_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                // Depends on uploadState having the id tvUploadState; changing either id breaks
                // this link.
                rightToLeft = R.id.tvUploadState
                leftToLeft = parentId
                topToTop = parentId
                rightMargin = 16.dp
            }
        }
    }
    /**
     * Fixed 108x60dp thumbnail. Its top is tied to the policy-number text rather than to the
     * title, so it starts on the first detail row.
     */
    internal val ivImage: AppCompatImageView by lazy {
        AppCompatImageView(context, null).apply {
            id = R.id.ivImage
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.drarara_ic_item_transaction_default_picture)
            layoutParams = constraintLayoutParams(
                108.dp,
                60.dp,
            ) {
                topToTop = R.id.tvTransactionNo
                leftToLeft = parentId
            }
        }
    }
    /**
     * Label for the policy number. It sits 12dp right of the image and shares a text baseline with
     * the value, so the two read as one line.
     */
    internal val insuranceNumTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTransactionNoTitle
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            ellipsize = TextUtils.TruncateAt.END
            text = "投保单号："
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                leftToRight = R.id.ivImage
                baselineToBaseline = R.id.tvTransactionNo
                leftMargin = 12.dp
            }
        }
    }
    /**
     * Value column that starts at its label's right edge and runs to the parent's right edge.
     * policyHolder and time copy its left and right bounds, so all three values line up.
     */
    internal val insuranceNum: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTransactionNo
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                // The first detail row is placed 16dp below the title, and the rows under it hang
                // from this one.
                topToBottom = R.id.tvTransactionTitle
                leftToRight = R.id.tvTransactionNoTitle
                rightToRight = parentId
                topMargin = 16.dp
            }
        }
    }
    /**
     * Left edge matches the policy-number label, and it is baseline-aligned with its value, like
     * the other label and value pairs.
     */
    internal val policyHolderTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolderTitle
            textSize = 13f
            text = "投保人："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvPolicyHolder
            }
        }
    }
    /**
     * Second detail row, 4dp below the policy number and with the same horizontal bounds.
     */
    internal val policyHolder: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvPolicyHolder
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                rightToRight = R.id.tvTransactionNo
                leftToLeft = R.id.tvTransactionNo
                topToBottom = R.id.tvTransactionNo
                topMargin = 4.dp
            }
        }
    }
    /**
     * Date label that follows the same alignment pattern as policyHolderTitle.
     */
    internal val timeTitle: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTimeTitle
            textSize = 13f
            text = "投保日期："
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                leftToLeft = R.id.tvTransactionNoTitle
                baselineToBaseline = R.id.tvTime
            }
        }
    }
    /**
     * Third detail row. The button row is constrained below it.
     */
    internal val time: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvTime
            textSize = 13f
            setTextColor(context.colorInt(R.color.drarara_grey_content))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                topToBottom = R.id.tvPolicyHolder
                rightToRight = R.id.tvTransactionNo
                leftToLeft = R.id.tvTransactionNo
                topMargin = 4.dp
            }
        }
    }

    /**
     * Audit badge placed over the top-left corner of the thumbnail. Its text and colours are set
     * only in updateAuditState, and minWidth of 52dp keeps short labels from making a tiny badge.
     */
    internal val auditState: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvAuditState
            textSize = 12f
            gravity = Gravity.CENTER
            val padding = 4.dp
            setPadding(padding, padding, padding, padding)
            minWidth = 52.dp
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                // Both constraints point at ivImage, so the badge moves with the image.
                topToTop = R.id.ivImage
                leftToLeft = R.id.ivImage
            }
        }
    }

    /**
     * State label on the right of the title row, centred vertically on the title.
     * updateUploadState later replaces the white text colour set here.
     */
    internal val uploadState: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvUploadState
            textSize = 12f
            compoundDrawablePadding = 4.dp
            gravity = Gravity.CENTER
            setTextColor(context.colorInt(R.color.drarara_white))
            val padding = 8.dp
            setPadding(padding, padding, padding, padding)
            layoutParams = constraintLayoutParams(
                wrapContent,
                wrapContent,
            ) {
                // Top and bottom tied to the title so the label stays centred when the title wraps
                // onto more lines.
                rightToRight = parentId
                topToTop = R.id.tvTransactionTitle
                bottomToBottom = R.id.tvTransactionTitle
            }
        }
    }
    /**
     * Main action button, 80x28dp, at the right of the button row. updateUploadButton sets its
     * text to record or upload and sets whether it is enabled.
     */
    val recordAndUpload: MaterialButton by lazy {
        MaterialButton(context, null).apply {
            id = R.id.mbRecord
            textSize = 14f
            setTextColor(context.colorFromAttr(R.attr.colorOnPrimary))
            backgroundTintList = context.colorStateListFromAttr(R.attr.colorPrimary)
            insetTop = 0
            insetBottom = 0
            cornerRadius = 14.dp
            layoutParams = constraintLayoutParams(
                80.dp,
                28.dp,
            ) {
                // Sits between the date row and the percentage text, and textProgress is in turn
                // constrained below this button. While the progress views are hidden they are
                // GONE, which ConstraintLayout treats as a zero-size point, so this chain still
                // resolves.
                topToBottom = R.id.tvTime
                bottomToTop = R.id.tvProgress
                rightToRight = parentId
                topMargin = 16.dp
            }
        }
    }
    /**
     * Text-style button 10dp left of the main button, centred on it vertically. updateUploadButton
     * enables it only for NOT_RECORD.
     */
    val edit: MaterialButton by lazy {
        MaterialButton(context, null, R.attr.materialButtonTextStyle).apply {
            id = R.id.mbEdit
            textSize = 14f
            setText(R.string.drarara_recycler_item_transaction_edit)
            setTextColor(context.colorStateListCompat(R.color.drarara_selector_text_color_normal))
            insetTop = 0
            insetBottom = 0
            strokeWidth = 1.dp
            cornerRadius = 14.dp
            // Adds a 1dp grey stroke so this text-style button looks outlined like delete.
            strokeColor = context.colorStateListCompat(R.color.drarara_dark_grey)
            layoutParams = constraintLayoutParams(
                64.dp,
                28.dp,
            ) {
                bottomToBottom = R.id.mbRecord
                topToTop = R.id.mbRecord
                rightToLeft = R.id.mbRecord
                rightMargin = 10.dp
            }
        }
    }
    /**
     * Outlined button 10dp left of edit, so the row from the right reads main button, edit,
     * delete.
     */
    val delete: MaterialButton by lazy {
        MaterialButton(context, null, R.attr.materialButtonOutlinedStyle).apply {
            id = R.id.mbDelete
            textSize = 14f
            setText(R.string.drarara_recycler_item_transaction_delete)
            setTextColor(context.colorStateListCompat(R.color.drarara_selector_text_color_normal))
            insetTop = 0
            insetBottom = 0
            strokeWidth = 1.dp
            cornerRadius = 14.dp
            strokeColor = context.colorStateListCompat(R.color.drarara_dark_grey)
            layoutParams = constraintLayoutParams(
                64.dp,
                28.dp,
            ) {
                bottomToBottom = R.id.mbRecord
                topToTop = R.id.mbRecord
                // Chained off edit, not off the main button; moving or removing edit shifts this
                // button.
                rightToLeft = R.id.mbEdit
                rightMargin = 10.dp
            }
        }
    }

    /**
     * Horizontal bar shown only while uploading. updateUploadProgress feeds it a whole percentage
     * from 0 to 100.
     */
    internal val uploadProgress: LinearProgressIndicator by lazy {
        LinearProgressIndicator(context, null).apply {
            id = R.id.progressBar
            isIndeterminate = false
            trackCornerRadius = 2.dp
            // Matches the percent scale of updateUploadProgress: a fraction of 0.5 becomes 50 of
            // 100.
            max = 100
            progress = 0
            progressTintList = ColorStateList.valueOf(Color.parseColor("#3C8FE5"))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                4.dp,
            ) {
                leftToLeft = parentId
                // Fills from the parent's left edge up to 8dp before the percentage text, and is
                // centred on it vertically.
                rightToLeft = R.id.tvProgress
                topToTop = R.id.tvProgress
                bottomToBottom = R.id.tvProgress
                rightMargin = 8.dp
            }
        }
    }

    /**
     * Percentage text at the bottom right, 8dp below the button row. Its bottom is tied to the
     * parent, so it sets the card's bottom edge while visible.
     */
    internal val textProgress: MaterialTextView by lazy {
        MaterialTextView(context).apply {
            id = R.id.tvProgress
            textSize = 10f
            setTextColor(context.colorFromAttr(R.attr.colorPrimary))
            layoutParams = constraintLayoutParams(
                matchConstraint,
                wrapContent,
            ) {
                rightToRight = parentId
                // Links back to the main button, which is constrained to this view's top, giving
                // the two a two-way vertical link.
                topToBottom = R.id.mbRecord
                bottomToBottom = parentId
                topMargin = 8.dp
            }
        }
    }

    // Runs after the lazy delegates above have been created.
    init {
        // The 4dp top and bottom margins add up to an 8dp gap between cards next to each other in
        // the list.
        layoutParams = recyclerViewParams(
            matchParent,
            wrapContent,
        ) {
            leftMargin = 8.dp
            topMargin = 4.dp
            rightMargin = 8.dp
            bottomMargin = 4.dp
        }
        cardElevation = 0f
        radius = 5.dpFloat
        setCardBackgroundColor(context.colorInt(R.color.drarara_white))
        // Reading container here is what builds the child views and their layout.
        addView(container)
    }

    /**
     * Sets the bold title. The text wraps within the width left of the upload-state label.
     */
    fun updateTransactionTitle(title: String) {
        transactionTitle.text = title
    }

    /**
     * Progress is a fraction. For example, 0.456 times 100 is 45.6, which rounds to 46 and shows
     * "46%" with the bar at 46 of 100. roundToInt throws on NaN.
     */
    @SuppressLint("SetTextI18n")
    fun updateUploadProgress(isShown: Boolean, progress: Float) {
        val value = (progress * 100).roundToInt()
        textProgress.apply {
            isVisible = isShown
            text = "$value%"
        }
        uploadProgress.apply {
            isVisible = isShown
            setProgress(value)
        }
        // Showing the bar also switches the label and buttons to UPLOADING. Hiding it leaves the
        // current state untouched, so callers must set the state again after an upload ends.
        if (isShown) updateUploadState(UploadState.UPLOADING)
    }

    /**
     * Null shows the default picture. Any other value is read as a local file path and turned into
     * a file Uri.
     */
    fun updateVideoThumbnail(uri: String?) {
        if (uri == null) {
            ivImage.setImageResource(R.drawable.drarara_ic_item_transaction_default_picture)
        } else {
            // The string is a filesystem path, not a Uri string: it is wrapped in File first, so a
            // value that is already a "content:" or "file:" Uri would be treated as a path.
            val thumbnail = Uri.fromFile(File(uri))
            ivImage.setImageURI(thumbnail)
        }
    }

    /**
     * Numbers that start with "default_" show as blank text. For example, "default_7" shows
     * nothing while "P001" shows as is.
     */
    fun updateTransactionNo(transactionNo: String) {
        insuranceNum.apply {
            text = if (transactionNo.startsWith("default_")) {
                ""
            } else {
                transactionNo
            }
        }
    }

    fun updatePolicyHolderName(policyHolderName: String) {
        policyHolder.text = policyHolderName
    }

    fun updateMakeTime(makeTime: String) {
        time.text = makeTime
    }

    /**
     * state.description is used as a string resource id. The colour is set again on each call
     * because the view starts with white text.
     */
    fun updateUploadState(state: UploadState) {
        this.uploadState.text = this.uploadState.context.getString(state.description)
        // The button and progress states come after the label, so these two always match the
        // latest state.
        this.uploadState.setTextColor(this.uploadState.context.colorInt(R.color.drarara_dark_grey))
        updateUploadButton(state)
    }

    /**
     * The badge text is white on dark blue for every audit state. Only the text comes from the
     * state's description resource.
     */
    fun updateAuditState(state: AuditState) {
        this.auditState.text = this.auditState.context.getString(state.description)
        this.auditState.setTextColor(this.auditState.context.colorInt(R.color.drarara_white))
        this.auditState.setBackgroundColor(this.auditState.context.colorInt(R.color.drarara_dark_blue))
    }

    /**
     * Maps each upload state to the button row. The progress views show only for UPLOADING, and
     * edit is enabled only for NOT_RECORD.
     */
    private fun updateUploadButton(uploadState: UploadState) {
        uploadProgress.isVisible = uploadState == UploadState.UPLOADING
        textProgress.isVisible = uploadState == UploadState.UPLOADING
        edit.isEnabled = uploadState == UploadState.NOT_RECORD
        // Four groups. NOT_RECORD offers recording. Not-yet-uploaded and failed states offer
        // upload again. Waiting and running states lock both the main button and delete. SUCCEEDED
        // locks the main button but still allows delete.
        when (uploadState) {
            UploadState.NOT_RECORD -> {
                recordAndUpload.setText(R.string.drarara_recycler_item_transaction_record)
                recordAndUpload.isEnabled = true
                delete.isEnabled = true
            }

            // Failed upload, merge or submit states go back to an enabled upload button, so the
            // user can start again from this row.
            UploadState.NOT_UPLOAD,
            UploadState.UPLOAD_FAILED,
            UploadState.MERGE_FAILED,
            UploadState.SUBMIT_FAILED,
            -> {
                recordAndUpload.setText(R.string.drarara_recycler_item_transaction_upload)
                recordAndUpload.isEnabled = true
                delete.isEnabled = true
            }

            // While any stage is queued or running, both the main button and delete are disabled,
            // so the row cannot be deleted mid-transfer.
            UploadState.UPLOAD_WAITING,
            UploadState.UPLOADING,
            UploadState.MERGE_WAITING,
            UploadState.MERGING,
            UploadState.SUBMITTING,
            UploadState.SUBMIT_WAITING,
            -> {
                recordAndUpload.setText(R.string.drarara_recycler_item_transaction_upload)
                recordAndUpload.isEnabled = false
                delete.isEnabled = false
            }

            // A finished upload cannot be sent again, but the row can still be deleted.
            UploadState.SUCCEEDED -> {
                recordAndUpload.setText(R.string.drarara_recycler_item_transaction_upload)
                recordAndUpload.isEnabled = false
                delete.isEnabled = true
            }
        }
    }

    /**
     * Binds one row. Every field is written on each call, so a card reused for another row keeps
     * nothing from the previous row.
     */
    fun setTransaction(
        transactionAndFileModel: TransactionAndFileModel,
        callback: ActionCallback,
    ) {
        transactionAndFileModel.todo.apply {
            updateTransactionTitle(transactionTitle)
            updateTransactionNo(transactionNo)
            updatePolicyHolderName(policyHolderName)
            updateMakeTime(makeTime)
        }
        updateVideoThumbnail(transactionAndFileModel.file?.videoThumbnail)
        updateAuditState(transactionAndFileModel.todo.auditState)
        // Must run before the progress reset below. For UPLOADING this shows the progress views,
        // and the next line hides them again until file data confirms the progress.
        updateUploadState(transactionAndFileModel.todo.uploadState)
        // Hides the bar and writes "0%". Because this passes false, it does not change the state
        // label set just above.
        updateUploadProgress(false, 0f)

        // Each handler captures this call's model, so clicks report the ids of the row currently
        // bound, not those of an earlier binding.
        recordAndUpload.onClick {
            callback.onRecordAndUploadClick(transactionAndFileModel.todo.id)
        }

        edit.onClick {
            callback.onEditClick(transactionAndFileModel.todo.transactionNo)
        }

        delete.onClick {
            callback.onDeleteClick(transactionAndFileModel.todo.transactionNo)
        }

        // With no file data, the progress stays hidden even for UPLOADING. With file data, the bar
        // shows only when the state is UPLOADING, using the saved fraction.
        transactionAndFileModel.file?.let {
            updateUploadProgress(
                transactionAndFileModel.todo.uploadState == UploadState.UPLOADING,
                it.uploadedProgress,
            )
        }
    }

    /**
     * Builds a 56x44dp text-style upload button when invoked, centred on the audit badge and
     * placed 2dp left of edit. Each invoke returns a new button that is not yet attached to any
     * parent.
     */
    private class UploadButtonFactory(
        private val owner: ToDoItemView,
    ) : () -> MaterialButton {
        override fun invoke(): MaterialButton {
            return MaterialButton(owner.context, null, R.attr.materialButtonTextStyle).apply {
                id = R.id.mbUpload
                textSize = 14f
                setText(R.string.drarara_recycler_item_transaction_upload)
                insetTop = 0
                insetBottom = 0
                layoutParams = constraintLayoutParams(
                    56.dp,
                    44.dp,
                ) {
                    // Tied to tvAuditState and mbEdit, so it only lays out correctly inside a
                    // ConstraintLayout that also holds those two views.
                    bottomToBottom = R.id.tvAuditState
                    topToTop = R.id.tvAuditState
                    rightToLeft = R.id.mbEdit
                    rightMargin = 2.dp
                }
            }
        }
    }

    /**
     * Builds a full-width grey divider when invoked, placed 16dp below the date row. Each invoke
     * returns a new unattached View.
     */
    private class DividerFactory(
        private val owner: ToDoItemView,
    ) : () -> View {
        override fun invoke(): View {
            return View(owner.context).apply {
                id = R.id.viewDivider
                setBackgroundColor(Color.parseColor("#E2E2E2"))
                // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on
                // every screen density.
                layoutParams = constraintLayoutParams(
                    matchConstraint,
                    1,
                ) {
                    leftToLeft = parentId
                    rightToRight = parentId
                    topToBottom = R.id.tvTime
                    topMargin = 16.dp
                }
            }
        }
    }
}
