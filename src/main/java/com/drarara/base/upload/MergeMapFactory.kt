/*
 * Returns a new, empty Int-keyed MergeInfo HashMap each time it is invoked.
 */
package com.drarara.base.upload

import com.drarara.base.data.api.upload.MergeInfo

private object MergeMapFactory : () -> HashMap<Int, MergeInfo> {
    override fun invoke() = hashMapOf<Int, MergeInfo>()
}
