package app.data;

public final class MutableTriple {
    /**
     * All three fields start null, and callers set them directly.
     */
    public Object key;
    public Integer index;
    public Object value;

    // The argument is not used
    public MutableTriple(int ignored) {
    }
}
