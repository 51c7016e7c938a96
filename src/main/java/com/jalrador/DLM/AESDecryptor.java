/*
 * Names the decryption types passed when a licence response is parsed.
 */
package com.jalrador.DLM;

public class AESDecryptor {
    public enum DecryptionType { AES_128_CBC }
}
