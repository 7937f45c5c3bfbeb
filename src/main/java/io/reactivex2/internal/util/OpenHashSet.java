/*
 * Keeps a set of distinct non-null objects in one power-of-two array, using open addressing with
 * linear probing. add and remove hash each value through mix, mask it to a home slot and step
 * forward until they reach an empty slot or an equal element. removeEntry closes the gap a
 * deletion leaves so that no probe run is broken. add doubles the table through rehash once size
 * reaches maxSize.
 */
package io.reactivex2.internal.util;

import io.reactivex.internal.util.Pow2;

public final class OpenHashSet<T> {
    final float loadFactor;
    /**
     * Table length minus one; because the length is a power of two, hash & mask always yields an
     * index inside the array.
     */
    int mask;
    /**
     * Growth threshold: with the defaults, 0.75 × 16 = 12, so the 12th distinct add triggers
     * rehash.
     */
    int maxSize;
    T[] keys;
    int size;

    public OpenHashSet() {
        this(16, 0.75F);
    }

    public OpenHashSet(int expectedSize, float loadFactor) {
        this.loadFactor = loadFactor;
        int roundToPowerOfTwo = Pow2.roundToPowerOfTwo(expectedSize);
        this.mask = roundToPowerOfTwo - 1;
        this.maxSize = (int)(loadFactor * roundToPowerOfTwo);
        this.keys = (T[])new Object[roundToPowerOfTwo];
    }

    public boolean add(T value) {
        T[] k = this.keys;
        int m = this.mask;
        int pos = mix(value.hashCode()) & m;
        Object curr = k[pos];
        if(curr != null) {
            if(curr.equals(value)) {
                return false;
            }
            // linear probing until a free slot or an equal element is found
            while(true) {
                pos = pos + 1 & m;
                curr = k[pos];
                if(curr == null) {
                    break;
                }
                if(curr.equals(value)) {
                    return false;
                }
            }
        }

        k[pos] = value;
        if(++this.size >= this.maxSize) {
            this.rehash();
        }
        return true;
    }

    public boolean remove(T value) {
        T[] k = this.keys;
        int m = this.mask;
        int pos = mix(value.hashCode()) & m;
        Object curr = k[pos];
        if(curr == null) {
            return false;
        } else if(curr.equals(value)) {
            return this.removeEntry(pos, k, m);
        } else {
            do {
                pos = pos + 1 & m;
                curr = k[pos];
                if(curr == null) {
                    return false;
                }
            } while(!curr.equals(value));

            return this.removeEntry(pos, k, m);
        }
    }

    /**
     * Backward-shift deletion: it frees pos and scans forward. Any entry whose home slot does not
     * lie cyclically in (last, pos] is moved into the hole, and its old slot becomes the new hole.
     * The scan ends at the first empty slot, which nulls the final hole.
     */
    boolean removeEntry(int pos, T[] k, int m) {
        --this.size;

        while(true) {
            int last = pos;
            ++pos;

            T curr;
            while(true) {
                pos &= m;
                curr = k[pos];
                if(curr == null) {
                    k[last] = null;
                    return true;
                }

                // move the entry back if its home slot is not between the freed slot and its current slot
                int slot = mix(curr.hashCode()) & m;
                // Example with mask 7 and the hole at 3: an entry at 4 whose home is 3 breaks out
                // and moves to 3, while one whose home is 4 stays and the scan goes on.
                if(last <= pos) {
                    if(last >= slot || slot > pos) {
                        break;
                    }
                } else if(last >= slot && slot > pos) {
                    break;
                }

                ++pos;
            }

            k[last] = curr;
        }
    }

    void rehash() {
        Object[] oldKeys = this.keys;
        int i = oldKeys.length;
        int nextCap = i << 1;
        int m = nextCap - 1;
        Object[] newKeys = new Object[nextCap];

        // Relies on size equalling the number of non-null slots: exactly size elements are pulled
        // from the old table, so the backward scan never runs past index 0.
        for(int j = this.size; j-- != 0; ) {
            Object key;
            // skip empty slots, walking the old table from the end
            for(key = oldKeys[--i]; key == null; key = oldKeys[--i]) {
            }

            int pos = mix(key.hashCode()) & m;
            if(newKeys[pos] != null) {
                do {
                    pos = pos + 1 & m;
                } while(newKeys[pos] != null);
            }
            newKeys[pos] = oldKeys[i];
        }

        this.mask = m;
        this.maxSize = (int)((float)nextCap * this.loadFactor);
        this.keys = (T[])newKeys;
    }

    /**
     * Returns the live backing array rather than a copy, null slots included, so callers have to
     * skip nulls.
     */
    public Object[] keys() {
        return this.keys;
    }

    // golden-ratio multiplicative hash spreading the bits of the hash code
    static int mix(int x) {
        int h = x * -1640531527;
        return h ^ h >>> 16;
    }
}
