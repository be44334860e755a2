/*
 * Set view of a MapBase's keys, with every operation passed through to the map. When backingMap
 * returns a map, iteration and removal use that map's keySet. Otherwise iteration walks the map's
 * keys array by position through an anonymous MapKeyIterator, and removal goes through lookup.
 * clear, contains and size ask the map directly in both cases.
 */
package app.data;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class MapKeySetView extends AbstractSet {
    public final MapBase map;

    public MapKeySetView(final MapBase map) {
        this.map = map;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(final Object o) {
        return this.map.containsKey(o);
    }

    @Override
    public final Iterator iterator() {
        final MapBase map = this.map;
        final Map backingMap = map.backingMap();
        Iterator iterator;
        if (backingMap != null) {
            iterator = backingMap.keySet().iterator();
        }
        else {
            iterator = new MapKeyIterator<Object>(map) {
                @Override
                public Object outputAt(final int index) {
                    // The anonymous iterator yields the stored key at each position, so the view
                    // iterates keys in array order.
                    return map.keys[index];
                }
            };
        }
        return iterator;
    }

    @Override
    public final boolean remove(@NullableDecl final Object o) {
        final Map backingMap = this.map.backingMap();
        boolean b = false;
        boolean b2 = false;
        if (backingMap != null) {
            b2 = backingMap.keySet().remove(o);
        }
        else {
            // lookup removes the key and returns ABSENT when it was not present
            if (this.map.lookup(o) != MapBase.ABSENT) {
                b = true;
            }
            // The result is true only when lookup found the key. It is false when lookup returned
            // ABSENT.
            b2 = b;
        }
        return b2;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
