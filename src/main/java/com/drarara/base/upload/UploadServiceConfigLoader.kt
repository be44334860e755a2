/*
 * When invoked, asks the service to obtain its configuration and suspends until that call returns.
 */
package com.drarara.base.upload

private class UploadServiceConfigLoader(private val service: UploadService) {
    suspend operator fun invoke() {
        service.obtainConfig()
    }
}
