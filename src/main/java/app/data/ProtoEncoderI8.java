/*
 * Shared encoder for ProtoMessageI8. The static initializer sets INSTANCE first. It then creates
 * ProtobufTagAnnotation descriptors for tags 1 to 5 with IntEncoding.DEFAULT. Tags 1 to 4 are each
 * placed in a one-entry map and wrapped as unmodifiable. Tag 5 is passed to a helper with an empty
 * map.
 */
package app.data;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;

import encoders.EncoderContext;
import encoders.MessageEncoder;

public final class ProtoEncoderI8 implements MessageEncoder {
    public static final ProtoEncoderI8 INSTANCE;

    static {
        final IntEncoding intEncoding;
        intEncoding = IntEncoding.DEFAULT;
        INSTANCE = new ProtoEncoderI8();
        // Builds the Protobuf descriptor of each field; the resulting maps are not kept
        final Annotation tag1 = new ProtobufTagAnnotation(1, intEncoding);
        final HashMap map = new HashMap();
        // Each map is keyed by Protobuf.class, the value annotationType returns, and holds one
        // descriptor.
        map.put(tag1.annotationType(), tag1);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map));
        final Annotation tag2 = new ProtobufTagAnnotation(2, intEncoding);
        final HashMap map2 = new HashMap();
        map2.put(tag2.annotationType(), tag2);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map2));
        final Annotation tag3 = new ProtobufTagAnnotation(3, intEncoding);
        final HashMap map3 = new HashMap();
        map3.put(tag3.annotationType(), tag3);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map3));
        final Annotation tag4 = new ProtobufTagAnnotation(4, intEncoding);
        final HashMap map4 = new HashMap();
        map4.put(tag4.annotationType(), tag4);
        Collections.unmodifiableMap(new HashMap<Class<?>, Annotation>(map4));
        final ProtobufTagAnnotation tag5 = new ProtobufTagAnnotation(5, intEncoding);
        final HashMap map5 = new HashMap();
        // Tag 5 and a fresh empty map are each passed twice to g_2.a.
        com.tencent.liteav.beauty.g_2.a(tag5, map5, tag5, map5);
    }

    @Override
    public void encode(final Object o, final Object o2) throws IOException {
        // Arguments of other types fail on these casts with ClassCastException first.
        final ProtoMessageI8 protoMessageI8 = (ProtoMessageI8)o;
        final EncoderContext context = (EncoderContext)o2;
        // Always throws a NullPointerException
        throw null;
    }
}
