/*
 * Identifies which of the three users a counted face belongs to.
 */
package com.drarara.media.data

enum class UserType {
    LOCAL,
    REMOTE1,
    REMOTE2,
}
