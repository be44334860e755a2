package com.drarara.base.ui.list

/**
 * 列表项类型：空列表占位与三种业务单行。typeCode is the RecyclerView view type.
 */
enum class ListItemType(val typeCode: Int) {
    EMPTY(0),
    TODO(1),
    REBUT(2),
    UPLOADED(3)
}
