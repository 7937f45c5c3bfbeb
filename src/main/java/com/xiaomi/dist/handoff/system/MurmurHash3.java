/*
 * Computes the 32-bit x86 MurmurHash3 of a byte array with a given seed, so equal input and seed
 * always give the same int. Each full 4-byte block is read little-endian and mixed into the state,
 * the 1 to 3 leftover bytes are mixed once, and the length and a final avalanche then scramble all
 * bits.
 */
package com.xiaomi.dist.handoff.system;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class MurmurHash3 {
    static int hash(byte[] data, int seed) {
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;
        final int n = 0xe6546b64;
        final int f1 = 0x85ebca6b;
        final int f2 = 0xc2b2ae35;
        int h1 = seed;
        int length = data.length;
        int currentIndex = 0;

        while (length >= 4) {
            int k1 = ByteBuffer.wrap(data, currentIndex, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            k1 *= c1;
            k1 = Integer.rotateLeft(k1, 15);
            k1 *= c2;
            h1 ^= k1;
            h1 = Integer.rotateLeft(h1, 13);
            h1 = h1 * 5 + n;
            currentIndex += 4;
            length -= 4;
        }

        int k1 = 0;
        // The cases fall through on purpose, so a 3-byte tail also runs cases 2 and 1. For 6
        // bytes, the loop consumes bytes 0 to 3 and this switch starts at case 2 with bytes 4 and
        // 5.
        switch (length) {
            case 3:
                k1 ^= (data[currentIndex + 2] & 0xff) << 16;
            case 2:
                k1 ^= ((data[currentIndex + 1]) & 0xff) << 8;
            case 1:
                k1 ^= (data[currentIndex] & 0xff);
                k1 *= c1;
                k1 = Integer.rotateLeft(k1, 15);
                k1 *= c2;
                h1 ^= k1;
        }

        // Mixes in the total input length, not the leftover count.
        h1 ^= data.length;

        h1 ^= (h1 >>> 16);
        h1 *= f1;
        h1 ^= (h1 >>> 13);
        h1 *= f2;
        h1 ^= (h1 >>> 16);

        return h1;
    }

}
