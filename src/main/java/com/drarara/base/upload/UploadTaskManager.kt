/*
 * Holds the queue of transaction ids to upload, first in, first out and without duplicates, shared
 * through one lazily created instance that destroyInstance clears and discards.
 */
package com.drarara.base.upload

/**
 * 上传时任务管理
 */
class UploadTaskManager private constructor() {
    private val tasks: MutableList<Int> = mutableListOf()

    fun addTask(transactionId: Int) {
        // Adding an id that is already queued does nothing.
        if (!tasks.contains(transactionId)) {
            tasks.add(transactionId)
        }
    }

    fun pollTask(): Int? {
        // Empty queue returns null and removes nothing.
        val element = tasks.firstOrNull()
        element?.let { tasks.removeAt(0) }
        return element
    }

    fun containsTask(transactionId: Int): Boolean {
        return tasks.contains(transactionId)
    }

    fun hasTasks(): Boolean {
        return tasks.isNotEmpty()
    }

    fun destroy() {
        tasks.clear()
    }

    companion object {
        @Volatile
        private var instance: UploadTaskManager? = null

        fun getInstance(): UploadTaskManager {
            // Checked again inside the lock, so two threads racing here still create only one
            // instance.
            return instance ?: synchronized(this) {
                instance ?: UploadTaskManager().also { instance = it }
            }
        }

        fun destroyInstance() {
            instance?.destroy()
            instance = null
        }
    }
}
