/*
 * Each call returns a new, empty HashMap from Int to String.
 */
package com.drarara.record.viewmodel

internal val SignatureRoomIdFactory = {
    hashMapOf<Int, String>()
}
