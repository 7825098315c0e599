/*
 * Stand-in for the Cryptore library (not served by any registry here). The library keeps its keys
 * in the AndroidKeyStore, which Robolectric lacks, so this one keeps them itself: one key per
 * alias, made on first use and kept in the app's private preferences when a context is given (in
 * memory otherwise), so that it lasts across instances and restarts.
 */
package com.kazakago.cryptore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptore {

  private static final String PREFERENCES = "cryptore_keys";
  private static final Map<String, Key[]> KEYS = new HashMap<>();

  private final CipherAlgorithm algorithm;
  /** Encryption key first, decryption key second (the same key for AES). */
  private final Key[] keys;

  private Cryptore(CipherAlgorithm algorithm, Key[] keys) {
    this.algorithm = algorithm;
    this.keys = keys;
  }

  public EncryptResult encrypt(byte[] plain) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithm.transformation);
    cipher.init(Cipher.ENCRYPT_MODE, keys[0]);
    return new EncryptResult(cipher.doFinal(plain), cipher.getIV());
  }

  public DecryptResult decrypt(byte[] encrypted, byte[] cipherIV) throws Exception {
    Cipher cipher = Cipher.getInstance(algorithm.transformation);
    if (cipherIV == null) {
      cipher.init(Cipher.DECRYPT_MODE, keys[1]);
    } else {
      cipher.init(Cipher.DECRYPT_MODE, keys[1], new IvParameterSpec(cipherIV));
    }
    return new DecryptResult(cipher.doFinal(encrypted));
  }

  public static class Builder {
    private final String alias;
    private final CipherAlgorithm algorithm;
    private Context context;

    public Builder(String alias, CipherAlgorithm algorithm) {
      this.alias = alias;
      this.algorithm = algorithm;
    }

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Cryptore build() throws Exception {
      synchronized (KEYS) {
        String name = algorithm.name() + ":" + alias;
        Key[] keys = KEYS.get(name);
        if (keys == null) {
          SharedPreferences preferences = context == null ? null
              : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
          String stored = preferences == null ? null : preferences.getString(name, null);
          keys = stored != null ? decode(stored) : generate();
          if (stored == null && preferences != null) {
            // Unlike the library, whose AndroidKeyStore private keys cannot be exported, the key
            // bytes here are written to preferences as two comma-joined Base64 strings, which
            // decode splits apart again.
            preferences.edit().putString(name, encode(keys)).commit();
          }
          KEYS.put(name, keys);
        }
        return new Cryptore(algorithm, keys);
      }
    }

    private Key[] generate() throws Exception {
      if (algorithm == CipherAlgorithm.RSA) {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return new Key[]{pair.getPublic(), pair.getPrivate()};
      }
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(256);
      Key key = generator.generateKey();
      return new Key[]{key, key};
    }

    private String encode(Key[] keys) {
      return Base64.encodeToString(keys[0].getEncoded(), Base64.NO_WRAP) + ","
          + Base64.encodeToString(keys[1].getEncoded(), Base64.NO_WRAP);
    }

    private Key[] decode(String stored) throws Exception {
      String[] parts = stored.split(",");
      byte[] first = Base64.decode(parts[0], Base64.NO_WRAP);
      byte[] second = Base64.decode(parts[1], Base64.NO_WRAP);
      if (algorithm == CipherAlgorithm.RSA) {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return new Key[]{factory.generatePublic(new X509EncodedKeySpec(first)),
            factory.generatePrivate(new PKCS8EncodedKeySpec(second))};
      }
      Key key = new SecretKeySpec(first, "AES");
      return new Key[]{key, key};
    }
  }
}
