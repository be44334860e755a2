/*
 * Lists the actions a script item can trigger, from audio playback to captures.
 */
package com.drarara.record.eventbus

/**
 * 话术条目里的动作
 */
enum class RecordActionType {
    AUDIO_PLAY,
    CHECK,
    URL_CLICK,
    VOICE_RECOGNIZE,
    ID_CARD_RECOGNIZE,
    SIGNATURE_RESULT,
    LOCAL_SIGNATURE,
    QR_CODE_SIGNATURE,
    RERECORD,
    FACE_ID_CAPTURE,
    ID_CARD_CAPTURE
}
