package com.drarara.record.viewmodel

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement as a_2
import kotlin.coroutines.CoroutineContext as f_2

class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) :
    a_2(key), CoroutineExceptionHandler {
    /**
     * The exception is only printed, not rethrown or reported further.
     */
    override fun handleException(context: f_2, exception: Throwable) {
        //log
        exception.printStackTrace()
    }
}
