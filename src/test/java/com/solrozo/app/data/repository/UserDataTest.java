/*
 * Tests the user data store and the proxy lookup against the API server. The first test writes a
 * connection and account values through one UserRepository and reads them back through a second
 * instance over the same preferences file. It then checks that neither the password nor the login
 * appears in the raw stored values. The second test gets an account from a subscription check and
 * asks for the proxy address with its credentials, then with a wrong token.
 */
package com.solrozo.app.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.solrozo.app.HostTest;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.network.Query;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.model.Config;
import com.solrozo.app.model.Connection;
import com.solrozo.app.model.Country;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends HostTest {

  @Test
  public void userDataIsStoredEncryptedAndReadBackByAnotherInstance() throws Exception {
    JSONObject country = api.data.getJSONArray("countries").getJSONObject(0);
    // The first country in the server data is paired with config "1"; the assertions below expect
    // it to read back as Germany with password de-secret.
    Connection connection = new Connection(new Country(country),
        new Config(1, api.data.getJSONObject("configs").getJSONObject("1")));
    UserRepository writer = userRepository();
    writer.saveConnection(connection);
    writer.saveLogin("user-7");
    writer.saveToken("token-7");
    writer.savePurchaseToken(PURCHASE_TOKEN);
    writer.saveTelegramProxyUrl("tg://proxy?server=p.example");

    UserRepository reader = userRepository();
    assertEquals("Germany", reader.getConnection().getCountryName());
    assertEquals("de-secret", reader.getConnection().getPassword());
    assertEquals("user-7", reader.getLogin());
    assertEquals("token-7", reader.getToken());
    assertEquals(PURCHASE_TOKEN, reader.getPurchaseToken());
    assertEquals("tg://proxy?server=p.example", reader.getTelegramProxyUrl());
    // Turning every stored value into one string lets a single contains check cover all keys;
    // finding the plain password or login there fails the test.
    String stored = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getAll().toString();
    assertFalse(stored.contains("de-secret") || stored.contains("user-7"));
  }

  @Test
  public void proxyAddressIsFetchedWithTheAccountsCredentials() throws Exception {
    api.addSubscription(PURCHASE_TOKEN);
    Api client = new Api(new Query(), new OkHttpClient());
    JSONObject account = new JSONObject(new String(client.checkSubscriptionStatus(PURCHASE_TOKEN))).getJSONObject("data");

    JSONObject reply = new JSONObject(new String(client.getTelegramProxyUrl(account.getString("login"), account.getString("token"))));
    assertEquals(api.data.getString("proxy"), reply.getJSONObject("data").getString("url"));

    // A wrong token gets a reply whose result is false, not an exception or an empty body.
    assertFalse(new JSONObject(new String(client.getTelegramProxyUrl(account.getString("login"), "wrong"))).getBoolean("result"));
  }
}
