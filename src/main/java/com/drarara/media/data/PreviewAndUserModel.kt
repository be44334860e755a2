/*
 * Links a preview view and an optional face overlay to one user.
 */
package com.drarara.media.data

import android.view.View
import com.drarara.media.face.graphic.GraphicOverlay

class PreviewAndUserModel(
    val preview: View, val faceGraphicOverlay: GraphicOverlay?,
    val userType: UserType, val userId: String
)
