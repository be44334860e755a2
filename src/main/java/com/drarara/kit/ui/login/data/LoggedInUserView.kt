package com.drarara.kit.ui.login.data

/**
 * Class exposing authenticated user details to the UI.
 */
data class LoggedInUserView(
    val username: String
)
