package com.drarara.data.type

/**
 * 事由文件类型。status is the value stored in transaction_file.fileType.
 */
enum class FileType(val status: Int) {
    VIDEO(1),
    PHOTO(2),
    PDF(3)
}
