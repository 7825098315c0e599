/*
 * Persists the user's connection, login, token, proxy URL and purchase token in SharedPreferences.
 * Each value is encrypted with an RSA key through Cryptore and stored as Base64 text, and
 * Connection is first serialised to JSON with Gson. Reads reverse these steps: a missing key
 * yields null and any crypto failure yields an empty string. The AES helpers keep their IV in a
 * separate preference.
 */
package com.solrozo.app.data.repository.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.solrozo.app.model.Connection;
import com.kazakago.cryptore.CipherAlgorithm;
import com.kazakago.cryptore.Cryptore;
import com.kazakago.cryptore.DecryptResult;
import com.kazakago.cryptore.EncryptResult;

public class UserRepository {

  private SharedPreferences mSharedPreferences;
  private SharedPreferences.Editor mEditor;

  /**
   * Preference keys; TOKEN holds the purchase token, distinct from USER_TOKEN.
   */
  private static final String CIPHER_IV = "cipher_iv";
  private static final String CURRENT_CONNECTION = "current_connection";
  private static final String USER_LOGIN = "user_login";
  private static final String USER_TOKEN = "user_token";
  private static final String TELEGRAM_PROXY_URL = "telegram_proxy_url";
  private static final String TOKEN = "token";

  /**
   * Key aliases handed to Cryptore, keeping the RSA and AES keys under separate names.
   */
  private enum Alias {
    RSA("CIPHER_RSA"),
    AES("CIPHER_AES");

    String value;

    Alias(String value) {
      this.value = value;
    }
  }

  private Activity mActivity;

  public UserRepository(SharedPreferences sharedPreferences, Activity activity) {
    mSharedPreferences = sharedPreferences;
    mActivity = activity;
  }

  public void saveConnection(Connection connection) {
    // Each save opens a fresh editor; apply() updates the in-memory preferences at once and writes
    // to disk in the background.
    mEditor = mSharedPreferences.edit();

    mEditor.putString(CURRENT_CONNECTION, encrypt(new Gson().toJson(connection)));

    mEditor.apply();
  }

  public Connection getConnection() {
    // With no stored value decrypt returns null and Gson's fromJson returns null, so callers get
    // null rather than an empty Connection.
    return new Gson().fromJson(decrypt(mSharedPreferences.getString(CURRENT_CONNECTION, null)), Connection.class);
  }

  public void saveLogin(String login) {
    mEditor = mSharedPreferences.edit();

    mEditor.putString(USER_LOGIN, encrypt(login));

    mEditor.apply();
  }

  public String getLogin() {
    return decrypt(mSharedPreferences.getString(USER_LOGIN, null));
  }

  public void saveToken(String token) {
    mEditor = mSharedPreferences.edit();

    mEditor.putString(USER_TOKEN, encrypt(token));

    mEditor.apply();
  }

  public String getToken() {
    return decrypt(mSharedPreferences.getString(USER_TOKEN, null));
  }

  public void saveTelegramProxyUrl(String telegramProxyUrl) {
    mEditor = mSharedPreferences.edit();

    mEditor.putString(TELEGRAM_PROXY_URL, encrypt(telegramProxyUrl));

    mEditor.apply();
  }

  public String getTelegramProxyUrl() {
    return decrypt(mSharedPreferences.getString(TELEGRAM_PROXY_URL, null));
  }

  public void savePurchaseToken(String purchaseToken) {
    mEditor = mSharedPreferences.edit();

    mEditor.putString(TOKEN, encrypt(purchaseToken));

    mEditor.apply();
  }

  public String getPurchaseToken() {
    return decrypt(mSharedPreferences.getString(TOKEN, null));
  }

  private String encrypt(String data) {
    // All public accessors route through RSA, so stored values never depend on the saved IV.
    return encryptRSA(data);
  }

  private String decrypt(String data) {
    return decryptRSA(data);
  }

  private Cryptore getCryptoreRSA() throws Exception {
    Cryptore.Builder builder = new Cryptore.Builder(Alias.RSA.value, CipherAlgorithm.RSA);
    // Only the RSA builder is given the activity as context, and a new Cryptore is built on every
    // call.
    builder.setContext(mActivity);
    return builder.build();
  }

  private Cryptore getCryptoreAES() throws Exception {
    return new Cryptore.Builder(Alias.AES.value, CipherAlgorithm.AES).build();
  }

  private String encryptRSA(String data) {
    try {
      // getBytes here and new String in decryptRSA both use the platform default charset, so they
      // round-trip on the same device.
      byte[] bytes = data.getBytes();
      return Base64.encodeToString(getCryptoreRSA().encrypt(bytes).getBytes(), Base64.DEFAULT);
    } catch (Exception e) {
      // On failure the empty string is returned, and the caller stores it in place of ciphertext.
      return "";
    }
  }

  private String decryptRSA(String data) {
    if (data != null) {
      try {
        byte[] encryptBytes = Base64.decode(data, Base64.DEFAULT);
        // RSA needs no IV, so null is passed.
        DecryptResult decryptedText = getCryptoreRSA().decrypt(encryptBytes, null);
        return new String(decryptedText.getBytes());
      } catch (Exception e) {
        return "";
      }
    }

    return null;
  }

  private String encryptAES(String data) {
    try {
      byte[] bytes = data.getBytes();
      EncryptResult encryptedText = getCryptoreAES().encrypt(bytes);
      // The IV sits in one preference slot, so each AES encryption overwrites it and decryptAES
      // always uses the one saved last.
      saveCipherIV(encryptedText.getCipherIV());
      return Base64.encodeToString(encryptedText.getBytes(), Base64.DEFAULT);
    } catch (Exception e) {
      return "";
    }
  }

  private String decryptAES(String data) {
    if (data != null) {
      try {
        byte[] encryptBytes = Base64.decode(data, Base64.DEFAULT);
        byte[] cipherIV = getCipherIV();

        DecryptResult decryptedText = getCryptoreAES().decrypt(encryptBytes, cipherIV);
        return new String(decryptedText.getBytes());
      } catch (Exception e) {
        return "";
      }
    }

    return null;
  }

  private void saveCipherIV(byte[] cipherIV) {
    mEditor = mSharedPreferences.edit();
    mEditor.putString(CIPHER_IV, Base64.encodeToString(cipherIV, Base64.DEFAULT));
    mEditor.apply();
  }

  /**
   * Returns null when no IV was ever saved.
   */
  private byte[] getCipherIV() {
    String strCipherIV = mSharedPreferences.getString(CIPHER_IV, null);

    if (strCipherIV != null) {
      return Base64.decode(strCipherIV, Base64.DEFAULT);
    } else {
      return null;
    }
  }
}
