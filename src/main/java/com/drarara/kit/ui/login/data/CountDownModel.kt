/*
 * Immutable holder for one countdown length, where the default 60000 equals sixty seconds.
 */
package com.drarara.kit.ui.login.data

data class CountDownModel(
        /**
         * countDownTimer：共读秒时间, 单位：毫秒
         */
        val countDownTimer:Int = 60000
) {
}
