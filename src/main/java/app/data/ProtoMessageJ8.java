/*
 * Message type whose equals and hashCode each throw NullPointerException.
 */
package app.data;

public final class ProtoMessageJ8 {
    @Override
    public boolean equals(final Object o) {
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }
}
