/*
 * Fail-fast iterator over the positions 0 to size minus 1 of a MapBase. Subclasses decide what
 * each position yields through outputAt. The iterator snapshots the map's modCount and throws
 * ConcurrentModificationException from next or remove once they differ. Its own remove deletes the
 * last returned key through the map and adjusts the snapshot, so it can keep iterating after that
 * change.
 */
package app.data;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class MapKeyIterator<T> implements Iterator<T> {
    public int expectedModCount;
    public int lastReturned;
    public final MapBase map;
    public int nextIndex;

    public MapKeyIterator(final MapBase map) {
        this.map = map;
        this.expectedModCount = map.modCount;
        // An index of -1 marks the end, so an empty map makes hasNext false from the start.
        this.nextIndex = map.isEmpty() ? -1 : 0;
        this.lastReturned = -1;
    }

    @Override
    public final boolean hasNext() {
        return this.nextIndex >= 0;
    }

    @Override
    public final T next() {
        if (this.map.modCount == this.expectedModCount) {
            if (this.hasNext()) {
                final int nextIndex = this.nextIndex;
                final MapBase map = this.map;
                this.lastReturned = nextIndex;
                final T outputAt = this.outputAt(nextIndex);
                final int n = this.nextIndex + 1;
                this.nextIndex = n;
                // After the last position nextIndex becomes -1. With size 2, the first call
                // returns index 0 and leaves 1; the second returns 1, reaches 2 >= 2 and ends.
                if (n >= map.size) {
                    this.nextIndex = -1;
                }
                return outputAt;
            }
            throw new NoSuchElementException();
        }
        throw new ConcurrentModificationException();
    }

    public abstract T outputAt(final int p0);

    @Override
    public final void remove() {
        if (this.map.modCount == this.expectedModCount) {
            // lastReturned is -1 both before the first next and after each remove, so remove needs
            // a fresh next each time.
            Preconditions.checkState(this.lastReturned >= 0, "no calls to next() since the last call to remove()");
            // Expect the modification made by the removal below
            this.expectedModCount += 32;
            final MapBase map = this.map;
            map.remove(map.keys[this.lastReturned]);
            // Stepping back one position is done even at the end, so a nextIndex of -1 becomes -2
            // and hasNext stays false.
            --this.nextIndex;
            this.lastReturned = -1;
            return;
        }
        throw new ConcurrentModificationException();
    }
}
