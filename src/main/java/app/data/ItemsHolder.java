/*
 * Immutable holder of the item list taken from an ItemsBuilder, whose equality and hash depend
 * only on that list.
 */
package app.data;

import builder.ItemsBuilder;
import common.ObjectUtils;

public final class ItemsHolder {
    public final ItemList<Item> items;

    public ItemsHolder(ItemsBuilder builder) {
        this.items = (ItemList) builder.items;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ItemsHolder)) {
            return false;
        }
        ItemList list = this.items;
        ItemList list2 = ((ItemsHolder)o).items;
        // Both lists are handed to ObjectUtils.equal, so any null handling is left to that helper.
        return ObjectUtils.equal(list, list2);
    }

    @Override
    public int hashCode() {
        final ItemList<Item> items = this.items;
        int hashCode;
        if (items == null) {
            hashCode = 0;
        }
        else {
            hashCode = items.hashCode();
        }
        // A null list hashes to 0 and so gives 31; otherwise 31 is added to the list's own hash.
        return hashCode + 31;
    }
}
