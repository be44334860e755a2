/*
 * Captures the generic ArrayList<TipModel> type so Gson can deserialize tip lists.
 */
package com.drarara.base.upload

import com.drarara.data.model.TipModel
import com.google.gson.reflect.TypeToken

class TipListTypeToken: TypeToken<ArrayList<TipModel>>()
