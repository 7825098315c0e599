/*
 * Stand-in for the Cryptore library (not served by any registry here): the two cipher kinds.
 */
package com.kazakago.cryptore;

public enum CipherAlgorithm {
  RSA("RSA/ECB/PKCS1Padding"),
  AES("AES/CBC/PKCS5Padding");

  final String transformation;

  CipherAlgorithm(String transformation) {
    this.transformation = transformation;
  }
}
