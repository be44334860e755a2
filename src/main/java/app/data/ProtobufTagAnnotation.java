/*
 * Runtime instance of the Protobuf annotation that carries one tag number, for use where an
 * annotation object is needed without a declaration. Equality, hashing and text depend only on the
 * tag, with the encoding always fixed at IntEncoding.DEFAULT.
 */
package app.data;

import java.lang.annotation.Annotation;

public final class ProtobufTagAnnotation implements Protobuf {
    public final int tag;

    // The encoding argument is not stored; the encoding is always IntEncoding.DEFAULT
    public ProtobufTagAnnotation(final int tag, final IntEncoding intEncoding) {
        this.tag = tag;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProtobufTagAnnotation)) {
            return false;
        }
        final ProtobufTagAnnotation other = (ProtobufTagAnnotation)o;
        // The second clause compares DEFAULT with itself, so two instances are equal exactly when
        // their tags match.
        return this.tag == other.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
    }

    @Override
    public int hashCode() {
        // Equal tags give equal hashes, which keeps hashCode consistent with equals.
        return (this.tag ^ 0xDE0D66) + (IntEncoding.DEFAULT.hashCode() ^ 0x79AD669E);
    }

    @Override
    public String toString() {
        // Tag 3 gives "@com.google.firebase.encoders.proto.Protobuf(tag=3intEncoding=" followed by
        // DEFAULT's string form and ")".
        final StringBuilder sb = new StringBuilder("@com.google.firebase.encoders.proto.Protobuf(tag=");
        sb.append(this.tag);
        sb.append("intEncoding=");
        sb.append(IntEncoding.DEFAULT);
        sb.append(")");
        return sb.toString();
    }
}
