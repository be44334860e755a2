/*
 * Sets up the record fragment's view model with fragment state and the media manager, then
 * requests the user signature. For non-video calls it also adds a cautions view and keeps it in
 * step with the view model's cautions list.
 */
package com.drarara.record.ui

internal class InitViewModelTask(private val fragment: RecordFragment) {

    suspend fun run() {
        val storeTaskId = fragment.args.transactionId
        fragment.recordViewModel.init(
            fragment.requireContext().applicationContext,
            fragment.locationType,
            storeTaskId,
            fragment.fileName,
            fragment.rtcRoomId
        )
        fragment.recordViewModel.setMediaManager(fragment.mediaManager)
        if (!fragment.isVideoCall) {
            fragment.containerView.addCautionsView()
            // The observer is tied to the fragment's view lifecycle owner. Each emission replaces
            // the list shown in the cautions view.
            fragment.recordViewModel.cautions.observe(fragment.viewLifecycleOwner) {
                updateCautions(fragment, it)
            }
        }
        // Runs after init and setMediaManager, using the fragment's trtcUserId.
        fragment.recordViewModel.obtainUserSign(fragment.trtcUserId)
    }

    companion object {
        fun updateCautions(fragment: RecordFragment, cautionsList: List<String>) {
            fragment.containerView.cautions.apply {
                setCautionsList(cautionsList)
            }
        }
    }
}
