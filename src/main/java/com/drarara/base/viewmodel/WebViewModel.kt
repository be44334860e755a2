/*
 * Turns a web form's JSON array into a stored transaction and decides whether it can be recorded,
 * edited or re-recorded, reporting each outcome as a one-shot UI event. Every public method
 * launches on the IO dispatcher, queries the transaction DAO scoped to DraraRaSDK.userId and
 * assigns uiModel, whose setter publishes it through ui. init must run first, because the
 * repository is lateinit. submitTransactionMeta checks the stored type and then hands off to
 * parseTransactionInfo, which extracts the insuranceNo and calls refreshTransactionList to sync
 * with the server before the final check.
 */
package com.drarara.base.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarara.base.data.repository.TransactionRepository
import com.drarara.data.DraraRaSDK
import com.drarara.data.model.UIModel
import com.drarara.data.type.TransactionType
import com.drarara.data.type.UploadState
import com.weltevo.base.data.LiveDataEvent
import com.weltevo.base.retrofit.common.ResponseResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WebViewModel : ViewModel() {
  /**
   * Set only by init; any method called before it throws UninitializedPropertyAccessException.
   */
  private lateinit var transactionRepository: TransactionRepository

  /**
   * Observers receive each state wrapped in a LiveDataEvent, so a state is handled as a single
   * event.
   */
  val ui: MutableLiveData<LiveDataEvent<UIModel<Any?>>> by lazy { MutableLiveData() }
  private var uiModel = UIModel<Any?>()
    set(value) {
      field = value
      // Assignments happen on IO threads, and ui.value may only be set on the main thread, so each
      // assignment is posted to Main.
      viewModelScope.launch(Dispatchers.Main) {
        ui.value = LiveDataEvent(value)
      }
    }

  fun init(context: Context) {
    transactionRepository = TransactionRepository(context)
  }

  // 获取任务元数据
  fun obtainTransactionMeta(transactionNo: String) {
    viewModelScope.launch(Dispatchers.IO) {
      transactionRepository.database.transactionDao()
        .queryByTransactionNo(DraraRaSDK.userId, transactionNo)?.let { transaction ->
          transaction.transactionMeta?.let {
            // Nothing is emitted when the record or its meta is absent.
            uiModel = UIModel(action = it)
          }
        }
    }
  }

  // 解析并处理业务单数据
  fun parseTransactionInfo(data: String) {
    viewModelScope.launch(Dispatchers.IO) {
      try {
        // An empty string would make JSONArray throw, so it gets its own message.
        if (data.isEmpty()) {
          uiModel = UIModel(message = "数据为空，")
          return@launch
        }
        // 收集数据
        val insuranceNo = textInsuranceNo(data)
        if (insuranceNo.isNullOrEmpty()) {
          uiModel = UIModel(message = "无法获取业务单号，请检查数据格式")
          return@launch
        }
        // This call starts its own coroutine, so failures inside it are not caught by this try
        // block.
        refreshTransactionList(insuranceNo)
      } catch (e: JSONException) {
        e.printStackTrace()
        uiModel = UIModel(message = "数据解析异常，请检查数据格式")
      } catch (e: Exception) {
        e.printStackTrace()
        uiModel = UIModel(message = "数据解析异常，请重试")
      }
    }
  }

  /**
   * The value of the text entry keyed insuranceNo in the business form's JSON array, or null. A
   * missing "key" or "type" field throws JSONException. If several such entries appear, the last
   * one wins.
   */
  private fun textInsuranceNo(data: String): String? {
    val array = JSONArray(data)
    var insuranceNo: String? = null
    for (i in 0 until array.length()) {
      // Each element is parsed again from its string form, so an element that is not an object
      // throws JSONException.
      val json = JSONObject(array.get(i).toString())
      if (json.getString("key") == "insuranceNo" && json.getString("type") == "text") {
        insuranceNo = json.getString("value")
      }
    }
    return insuranceNo
  }

  // 业务单数据生成录制
  private fun refreshTransactionList(transactionNo: String) {
    viewModelScope.launch(Dispatchers.IO) {
      uiModel = UIModel(showLoadingView = true)
      // The server list is fetched first so that the DAO query below can find the record.
      when (val result = transactionRepository.obtainTransactionList()) {
        is ResponseResult.Success -> {
          val transaction = transactionRepository.database.transactionDao()
            .queryByTransactionNo(DraraRaSDK.userId, transactionNo)
          if (transaction == null) {
            uiModel = UIModel(showLoadingView = false, message = "没有查询到该业务单数据")
            return@launch
          }
          when (transaction.transactionType) {
                      TransactionType.TODO -> {
            }
                      TransactionType.REBUT -> {
              // A rejected record with no upload state is marked NOT_RECORD in the database, but
              // the transaction object read above keeps its null state.
              if (transaction.uploadState == null) {
                transactionRepository.database.transactionDao().updateTransactionUploadStateById(
                  transaction.id, UploadState.NOT_RECORD
                )
              }
            }
            else -> {
              uiModel = UIModel(showLoadingView = false, message = "该业务单无法进行录制")
              return@launch
            }
          }
          uiModel = UIModel(showLoadingView = false, action = transaction.id)
        }
        is ResponseResult.Error -> {
          uiModel = UIModel(showLoadingView = false, message = result.message)
        }
      }
    }
  }

  fun submitTransactionMeta(isEdit: Boolean, meta: String) {
    viewModelScope.launch(Dispatchers.IO) {
      var insuranceNo: String? = null
      try {
        insuranceNo = textInsuranceNo(meta)
      } catch (e: JSONException) {
        e.printStackTrace()
        uiModel = UIModel(message = "数据解析异常，请检查数据格式")
        return@launch
      }


      // When no insuranceNo entry exists, the method returns without emitting any event.
      if (insuranceNo == null) {
        return@launch
      }

      val transaction = transactionRepository.database.transactionDao()
        .queryByTransactionNo(DraraRaSDK.userId, insuranceNo)

      // 判断业务单是否可编辑（1.没有创建过，2.已经创建，并没有上传）
      if (isEdit) { // 已经创建的数据，则可以修改
        // In edit mode, only an uploaded record is refused; any other goes on to the refresh.
        if (transaction?.transactionType == TransactionType.UPLOADED) {
          uiModel = UIModel(message = "该业务单已上传，无法新建或编辑")
        } else {
          parseTransactionInfo(meta)
        }
      } else {
        // 没有创建过数据，这判断库里面数据
        if (transaction != null) { // 如果不为null，再次判断业务单状态
          if (transaction.transactionType == TransactionType.UPLOADED) {
            uiModel = UIModel(message = "该业务单已上传，无法新建或编辑")
          } else if (transaction.transactionType == TransactionType.REBUT) {
            uiModel = UIModel(message = "该业务单已驳回，无法新建")
          } else {
            uiModel = UIModel(action = transaction)
          }
        } else { // a new number is fetched from the server first
          parseTransactionInfo(meta)
        }
      }
    }
  }

  // 重新录制逻辑
  fun rerecordTransaction(transactionNo: String) {
    viewModelScope.launch(Dispatchers.IO) {
      transactionRepository.database.transactionDao()
        .queryByTransactionNo(DraraRaSDK.userId, transactionNo)?.let { transaction ->
          uiModel = if (transaction.uploadState == null) {
            UIModel(info = transactionNo)
          } else {
            UIModel(info = transaction.id)
          }
        }
    }
  }
}
