package com.drarara.test

import android.graphics.ImageDecoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream

/**
 * Test support: Robolectric 4.18.1's image decoder shadows no SDK 35 `nCreate(FileDescriptor, …)`, so
 * `ImageView.setImageURI` on a file (a recorded item's thumbnail in the lists) fails under it. This
 * decodes such a file through the shadowed stream path. The test classes that show such thumbnails apply it
 * (`@Config(shadows = …)`): under native graphics it would replace the real decoder.
 */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class FileImageDecoderShadow : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation(minSdk = 35)
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder? =
            ReflectionHelpers.callStaticMethod(
                ImageDecoder::class.java, "nCreate", from(InputStream::class.java, FileInputStream(fd)),
                from(ByteArray::class.java, ByteArray(16 * 1024)), from(Boolean::class.javaPrimitiveType, preferAnimation),
                from(ImageDecoder.Source::class.java, source)
            )
    }
}
