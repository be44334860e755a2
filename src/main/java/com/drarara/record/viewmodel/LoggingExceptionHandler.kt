/*
 * Coroutine exception handler that only prints the stack trace. It does not rethrow, and it
 * registers under whatever key the caller passes.
 */
package com.drarara.record.viewmodel

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        //log
        exception.printStackTrace()
    }
}
