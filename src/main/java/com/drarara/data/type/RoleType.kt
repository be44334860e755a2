package com.drarara.data.type

import java.util.Locale

/**
 * 双录角色。A role's user id in a room is "<lower-case name>_<roomId>", e.g. "policyholder_2".
 */
enum class RoleType(val desc: String) {
    SALESMAN("业务员"),
    POLICYHOLDER("投保人"),
    INSURED("被保人")
}

@JvmName("roleToUserId")
fun RoleType.toUserId(roomId: Int): String = toUserId(this, roomId)

fun toUserId(role: RoleType, roomId: Int): String = "${role.name.lowercase(Locale.ROOT)}_$roomId"

/**
 * The role a user id was made for, or null when the id has no role prefix.
 */
val String.toRoleType: RoleType?
    get() = RoleType.values().firstOrNull { startsWith("${it.name.lowercase(Locale.ROOT)}_") }
