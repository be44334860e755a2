package com.drarara.record.viewmodel.im

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * 腾讯IM的数据格式
 */
data class TencentIMModel(

  /**
   * 类型
   */
  @JsonKey("type")
  val type: Int,

  /**
   * 类型描述
   */
  @JsonKey("typeDesc")
  val desc: String,

  /**
   * 数据
   */
  @JsonKey("data")
  val data: IMModel?
)
