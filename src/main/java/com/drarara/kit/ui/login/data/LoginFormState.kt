package com.drarara.kit.ui.login.data

/**
 * Data validation state of the login form.
 */
data class LoginFormState(
    val phoneNumError: String? = null,
    val passwordError: String? = null,
    val isPhoneNumValid: Boolean = false,
    val isPasswordValid: Boolean = false
)
