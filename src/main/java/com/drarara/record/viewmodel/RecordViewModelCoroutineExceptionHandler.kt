/*
 * Each read yields a factory that creates a new logging handler under
 * CoroutineExceptionHandler.Key.
 */
package com.drarara.record.viewmodel

import kotlinx.coroutines.CoroutineExceptionHandler

internal val recordViewModelCoroutineExceptionHandler: () -> CoroutineExceptionHandler
  inline get() = { LoggingExceptionHandler(CoroutineExceptionHandler.Key) }
