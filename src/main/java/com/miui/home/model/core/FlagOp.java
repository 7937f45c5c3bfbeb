/*
 * Small bit-flag transformers: NO_OP returns flags unchanged, addFlag ORs a bit in, removeFlag
 * clears it.
 */
package com.miui.home.model.core;

public abstract class FlagOp {
    public static FlagOp NO_OP = new FlagOp() {
    };

    private FlagOp() {
    }

    public int apply(int flags) {
        return flags;
    }

    public static FlagOp addFlag(final int flag) {
        return new FlagOp() {
            public int apply(int flags) {
                return flag | flags;
            }
        };
    }

    public static FlagOp removeFlag(final int flag) {
        return new FlagOp() {
            public int apply(int flags) {
                // Clears only the given bits: flags 0b0110 with flag 0b0100 gives 0b0010.
                return (~flag) & flags;
            }
        };
    }
}
