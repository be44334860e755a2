package com.drarara.record.viewmodel

import kotlinx.coroutines.CoroutineExceptionHandler

import ta.a_2
import ta.f_2

class LoggingExceptionHandler(key: CoroutineExceptionHandler.a_2) :
    a_2(key), CoroutineExceptionHandler {
    /**
     * The exception is only printed, not rethrown or reported further.
     */
    override fun handleException(context: f_2, exception: Throwable) {
        //log
        exception.printStackTrace()
    }
}
