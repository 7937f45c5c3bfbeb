package com.xiaomi.dist.common;

/**
 * Represent a result with data.
 *
 */
public interface ResultDescriptor<T> {
    /**
     * Implementations decide whether data may be null; nothing here forbids it.
     */
    T data();
}
