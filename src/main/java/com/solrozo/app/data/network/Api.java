/*
 * Wraps the backend calls on an OkHttp client. Each public method builds a Request from a URL
 * supplied by the shared Query, mostly a GET with Basic credentials made from devId and hash, and
 * passes it to connection. connection runs the request synchronously and returns the raw body
 * bytes or null. updateDomain changes Query.domain, so it must run before the other calls for them
 * to target the reachable host.
 */
package com.solrozo.app.data.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Api {

  private final Query mQuery;
  private final OkHttpClient mOkHttpClient;

  public Api(Query query, OkHttpClient okHttpClient) {
    mQuery = query;
    mOkHttpClient = okHttpClient;
  }

  // Switches to the fallback domain when the primary one does not respond.
  public void updateDomain() {
    // Resets to the primary first so the probe URL below is built from it rather than from a
    // fallback chosen earlier.
    mQuery.domain = mQuery.domains[0];
    // Probes the primary domain with a GET on the same endpoint that checkSubscriptionStatus sends
    // as a POST.
    final Request request = new Request.Builder().get().url(mQuery.checkSubscriptionStatus()).build();

    // Any response body counts as reachable, whatever its HTTP status; only an exception inside
    // connection, yielding null, selects domains[1].
    mQuery.domain = connection(request) == null ? mQuery.domains[1] : mQuery.domains[0];
  }

  public byte[] checkSubscriptionStatus(String uid) {
    Map<String, String> map = new HashMap<>();
    map.put("uid", uid);
    // The request body is a one-field JSON object, for example {"uid":"abc"}.
    JSONObject jsonObject = new JSONObject(map);

    final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

    final Request request = new Request.Builder().post(body).url(mQuery.checkSubscriptionStatus()).build();

    return connection(request);
  }

  public byte[] getActivePackages(String devId, String hash) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.getActivePackages())
        .build();

    return connection(request);
  }

  public byte[] getAvailableCountries(String devId, String hash, int idPackage) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.getAvailableCountries(idPackage))
        .build();

    return connection(request);
  }

  public byte[] getConfig(String devId, String hash, int idPackage, int idCountry) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.getConfig(idPackage, idCountry))
        .build();

    return connection(request);
  }

  public byte[] getDevices(String devId, String hash) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.getDevices())
        .build();

    return connection(request);
  }

  public byte[] deleteDevice(String devId, String hash, int id) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.deleteDevice(id))
        .build();

    return connection(request);
  }

  /**
   * Query concatenates the token into the URL path unescaped, so it must already be URL-safe.
   */
  public byte[] approveDeviceToken(String devId, String hash, String token) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.approveDeviceToken(token))
        .build();

    return connection(request);
  }

  public byte[] getTelegramProxyUrl(String devId, String hash) {
    final Request request = new Request.Builder()
        .get()
        .addHeader("Authorization", auth(devId, hash))
        .url(mQuery.getTelegramProxyUrl())
        .build();

    return connection(request);
  }

  private String auth(String username, String password) {
    // Yields the header value "Basic " followed by the Base64 of username:password.
    return Credentials.basic(username, password);
  }

  private byte[] connection(Request request) {
    try {
      // execute() blocks the calling thread until the response arrives. A missing body or any I/O
      // failure is caught below and becomes null, and non-2xx bodies are returned like successful
      // ones.
      return mOkHttpClient.newCall(request).execute().body().bytes();
    } catch (Exception e) {
      return null;
    }
  }
}
