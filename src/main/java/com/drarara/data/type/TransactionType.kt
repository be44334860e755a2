package com.drarara.data.type

/**
 * 事由类型。The codes are the ones the list queries in TransactionDao_Impl filter on.
 */
enum class TransactionType(val code: Int) {
    TODO(1),
    REBUT(2),
    UPLOADED(3)
}
