/*
 * Stand-in for the Cryptore library (not served by any registry here): an encryption's output.
 */
package com.kazakago.cryptore;

public class EncryptResult {
  private final byte[] bytes;
  private final byte[] cipherIV;

  EncryptResult(byte[] bytes, byte[] cipherIV) {
    this.bytes = bytes;
    this.cipherIV = cipherIV;
  }

  public byte[] getBytes() {
    return bytes;
  }

  /**
   * The IV that AES needs again to decrypt; null for RSA.
   */
  public byte[] getCipherIV() {
    return cipherIV;
  }
}
