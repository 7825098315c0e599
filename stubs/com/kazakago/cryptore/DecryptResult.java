/*
 * Stand-in for the Cryptore library (not served by any registry here): a decryption's output.
 */
package com.kazakago.cryptore;

public class DecryptResult {
  private final byte[] bytes;

  DecryptResult(byte[] bytes) {
    this.bytes = bytes;
  }

  public byte[] getBytes() {
    return bytes;
  }
}
