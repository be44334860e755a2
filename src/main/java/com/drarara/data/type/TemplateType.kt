package com.drarara.data.type

/**
 * 模板类型。code is the value stored in second_tips.templateType.
 */
enum class TemplateType(val code: Int) {
    TEXT(1),
    VOICE(2),
    PDF(3),
    SIGNATURE(4),
    SIGNATURE_VOICE(5),
    PDF_VOICE(6),
    PDF_SIGNATURE(7),
    COPY(8),
    CREDENTIALS(9),
    ID_CARD(10),
    FACE_ID(11),
    WEB(12),
    SIGNATURE_RESULT_VOICE(13)
}
