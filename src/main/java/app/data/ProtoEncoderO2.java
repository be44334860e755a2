/*
 * Shared encoder for ProtoMessageO2. The static initializer sets INSTANCE, then builds tag
 * descriptors 1 to 3 with IntEncoding.DEFAULT. Tags 1 and 2 go into one-entry unmodifiable maps.
 * Tag 3 is passed to a helper.
 */
package app.data;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;

import encoders.EncoderContext;
import encoders.MessageEncoder;

public final class ProtoEncoderO2 implements MessageEncoder {
    public static final ProtoEncoderO2 INSTANCE;

    static {
        final IntEncoding intEncoding;
        intEncoding = IntEncoding.DEFAULT;
        INSTANCE = new ProtoEncoderO2();
        // Builds the Protobuf descriptor of each field; the resulting maps are not kept
        final Annotation tag1 = new ProtobufTagAnnotation(1, intEncoding);
        final HashMap map = new HashMap();
        // Keyed by Protobuf.class, which annotationType returns.
        map.put(tag1.annotationType(), tag1);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map));
        final Annotation tag2 = new ProtobufTagAnnotation(2, intEncoding);
        final HashMap map2 = new HashMap();
        map2.put(tag2.annotationType(), tag2);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map2));
        final ProtobufTagAnnotation tag3 = new ProtobufTagAnnotation(3, intEncoding);
        final HashMap map3 = new HashMap();
        // Tag 3 and an empty map are each passed twice to g_2.a.
        com.tencent.liteav.beauty.g_2.a(tag3, map3, tag3, map3);
    }

    @Override
    public void encode(final Object o, final Object o2) throws IOException {
        // Wrong argument types fail here with ClassCastException before the throw.
        final ProtoMessageO2 protoMessageO2 = (ProtoMessageO2)o;
        final EncoderContext context = (EncoderContext)o2;
        // Always throws a NullPointerException
        throw null;
    }
}
