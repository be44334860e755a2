/*
 * Creates a new CoroutineExceptionHandler on each call, and it only prints the stack traces of
 * uncaught exceptions.
 */
package com.drarara.base.upload

import kotlinx.coroutines.CoroutineExceptionHandler

private object UploadServiceExceptionHandler : () -> CoroutineExceptionHandler {
    override fun invoke() = CoroutineExceptionHandler { _, e -> e.printStackTrace() }
}
