/*
 * Mini program build types, each carrying an integer code from 0 to 2.
 */
package com.drarara.data.entry

enum class MiniProgramType constructor(val type: Int) {
    RELEASE(0),
    TEST(1),
    PREVIEW(2)
}
