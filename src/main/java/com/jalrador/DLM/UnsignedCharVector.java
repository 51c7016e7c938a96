/*
 * Holds a byte array; toByteArray hands out a copy, so callers cannot change the stored bytes.
 */
package com.jalrador.DLM;

public class UnsignedCharVector {
    final byte[] bytes;

    UnsignedCharVector(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isEmpty() { return bytes.length == 0; }

    public byte[] toByteArray() { return bytes.clone(); }
}
