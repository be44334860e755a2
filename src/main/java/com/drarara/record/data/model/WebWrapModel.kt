/*
 * Immutable holder that ties a tip model to one web link's index, title and URL.
 */
package com.drarara.record.data.model

data class WebWrapModel(
    val tipWrapModel: TipWrapModel,
    val linkIndex: Int,
    val webTitle: String,
    val webUrl: String,
)
