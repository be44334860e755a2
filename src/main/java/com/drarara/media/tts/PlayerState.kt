/*
 * Defines six player states; nothing in this file orders the transitions between them.
 */
package com.drarara.media.tts

enum class PlayerState {
    START,
    WAIT,
    RESUME,
    NEXT,
    STOP,
    END
}
