/*
 * Prepares the record view model for one transaction. It sets the database that later queries such
 * as findTipEntity read, and applies the SDK voice settings to TTS. It then builds one tab per
 * template plus a trailing "预检" tab, and appends each template's tips, sorted by sequence number
 * and reset. Finally it selects the first tip. For example, three templates give four tabs and
 * three tip lists.
 */
package com.drarara.record.viewmodel

import android.content.Context

import com.drarara.data.DraraRaSDK
import com.drarara.data.database.AppDatabase
import com.drarara.data.database.dao.TipDao
import com.drarara.data.model.TemplateTipModel
import com.drarara.record.ui.tab.TabModel

suspend fun RecordViewModel.loadTemplateTabs(context: Context, transactionId: Int) {

  // Must run before the tipDao call below, which reads this field.
  database = AppDatabase.getInstance(context)

  // 设置音频合成方式和速度
  val settings = DraraRaSDK.settings
  ttsController.setVoiceType(settings.voiceType)
  ttsController.setVoiceSpeed(settings.voiceSpeed)

  val tipDao: TipDao = database.tipDao()
  val tabs: List<TemplateTipModel> =
    tipDao.queryTipAndSecondTips(transactionId).map { it.toTemplate() }

  //获取所有的Tab
  //创建Tab按钮
  //获取每个Tab下的所有Tip，需要对Tip做一次排序
  tabModels.clear()
  tabs.forEach {
    tabModels.add(TabModel(it.node,false))
  }
  tabModels.add(TabModel("预检",false))

  //循环排序，将排好序的放进去
  tabs.forEach { item ->
    tipModels.add(
      item.tipsList.sortedWith(TipSequenceComparator())
        .mapTo(ArrayList()) { resetTip(it) }
    )
  }

  //设置默认选项
  secondTipIndex = 0
  setTipIndex(0)
}
