/*
 * Stand-in for the app's API server (not reachable here): a small HTTP server on loopback that
 * serves the endpoints of Query from its data file. Every endpoint but the subscription check
 * needs the Basic login and token that the check handed out. A purchase token is inactive until
 * addSubscription makes it active.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

  private static final String PREFIX = "/software_api/v1/";

  /** The served state: package, countries, configs by country id, devices, waiting codes, proxy. */
  public final JSONObject data;
  private final Map<String, JSONObject> mAccountsByPurchase = new HashMap<>();
  private final HttpServer mServer;
  private int mNextDeviceId = 100;

  public ApiServer(Path dataFile) throws IOException, JSONException {
    data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", this::handle);
  }

  /** Starts serving and returns the base address, ending with a slash. */
  public String start() {
    mServer.start();
    return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
  }

  public void stop() {
    mServer.stop(0);
  }

  /** Makes the purchase token's subscription active, with an account of its own. */
  public synchronized void addSubscription(String purchaseToken) throws JSONException {
    JSONArray devices = new JSONArray(data.getJSONArray("devices").toString());
    mAccountsByPurchase.put(purchaseToken, new JSONObject()
        .put("login", "user-" + (mAccountsByPurchase.size() + 1))
        .put("token", UUID.randomUUID().toString())
        .put("devices", devices));
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    JSONObject reply;
    int status = 200;
    try {
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JSONObject account = account(exchange.getRequestHeaders().getFirst("Authorization"));
      if (!path.startsWith(PREFIX)) {
        status = 404;
        reply = refusal("not found");
      } else if (path.equals(PREFIX + "android/init-free")) {
        reply = subscription(body.isEmpty() ? null : new JSONObject(body).optString("uid", null));
      } else if (account == null) {
        status = 401;
        reply = refusal("unauthorized");
      } else {
        reply = answer(path.substring(PREFIX.length()), query(exchange.getRequestURI()), account);
      }
    } catch (JSONException | RuntimeException e) {
      status = 400;
      reply = refusal(String.valueOf(e.getMessage()));
    }
    byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JSONObject subscription(String purchaseToken) throws JSONException {
    JSONObject account = purchaseToken == null ? null : mAccountsByPurchase.get(purchaseToken);
    JSONObject status = new JSONObject().put("isActive", account != null);
    if (account != null) {
      status.put("login", account.getString("login")).put("token", account.getString("token"));
    }
    return success(status);
  }

  private JSONObject answer(String endpoint, Map<String, String> query, JSONObject account) throws JSONException {
    JSONObject activePackage = data.getJSONObject("package");
    boolean packageMatches = String.valueOf(activePackage.getInt("id")).equals(query.get("idPackage"));
    JSONArray devices = account.getJSONArray("devices");
    if (endpoint.equals("package/active")) {
      return success(new JSONObject().put("package", activePackage));
    } else if (endpoint.equals("server/available-country")) {
      return packageMatches ? success(data.getJSONArray("countries")) : refusal("unknown package");
    } else if (endpoint.equals("server/config")) {
      Object config = data.getJSONObject("configs").opt(String.valueOf(query.get("idCountry")));
      return packageMatches && config != null ? success(config) : refusal("no config");
    } else if (endpoint.equals("device/get")) {
      return success(devices);
    } else if (endpoint.startsWith("device/delete/")) {
      String id = endpoint.substring("device/delete/".length());
      for (int i = 0; i < devices.length(); i++) {
        if (String.valueOf(devices.getJSONObject(i).getInt("id")).equals(id)) {
          devices.remove(i);
          return success(true);
        }
      }
      return refusal("unknown device");
    } else if (endpoint.startsWith("token/approve/")) {
      Object name = data.getJSONObject("waitingCodes").remove(endpoint.substring("token/approve/".length()));
      if (name == null) {
        return refusal("unknown code");
      }
      devices.put(new JSONObject().put("id", mNextDeviceId++).put("name", name).put("current", false));
      return success(true);
    } else if (endpoint.equals("proxy/get-proxy")) {
      return success(new JSONObject().put("url", data.getString("proxy")));
    }
    return refusal("unknown endpoint");
  }

  private JSONObject account(String authorization) throws JSONException {
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return null;
    }
    String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
        StandardCharsets.UTF_8).split(":", 2);
    for (JSONObject account : mAccountsByPurchase.values()) {
      if (credentials.length == 2 && account.getString("login").equals(credentials[0])
          && account.getString("token").equals(credentials[1])) {
        return account;
      }
    }
    return null;
  }

  private static Map<String, String> query(URI uri) {
    Map<String, String> query = new HashMap<>();
    if (uri.getQuery() != null) {
      for (String pair : uri.getQuery().split("&")) {
        String[] parts = pair.split("=", 2);
        query.put(parts[0], parts.length > 1 ? parts[1] : "");
      }
    }
    return query;
  }

  private static JSONObject success(Object value) throws JSONException {
    return new JSONObject().put("result", true).put("data", value);
  }

  private static JSONObject refusal(String message) {
    try {
      return new JSONObject().put("result", false).put("message", message);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
