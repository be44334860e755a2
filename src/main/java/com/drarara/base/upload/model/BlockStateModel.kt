/*
 * Gson model of a block upload status, holding the total, uploaded and merged block counts as
 * strings read from header-named keys.
 */
package com.drarara.base.upload.model

import com.google.gson.annotations.SerializedName

data class BlockStateModel(
    @SerializedName("BlockState")
    val blockState: String,

    /**
     * 总共上传多少块
     */
    @SerializedName("X-Ycore-Blocks")
    val blockCount: String,

    /**
     * 上传完成数
     */
    @SerializedName("X-Ycore-Blocks-Complete")
    val blocksComplete: String,

    /**
     * 合并完成数
     */
    @SerializedName("X-Ycore-Blocks-merge-Complete")
    val mergeComplete: String
)
