package com.drarara.record.viewmodel

/**
 * True when one of the "|"-separated keywords in content equals one of the recognised pieces.
 */
fun List<String>.compareVoiceKeyword(content: String): Boolean =
    content.split("|").any { contains(it) }
