/*
 * Stand-in for the store's billing service (the store is not rebuilt here). Billing is supported,
 * product details come from the catalogue its caller gives, nothing is ever bought (no purchases),
 * and a buy request is recorded and answered as not bought.
 */
package standin;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the in-app billing interface in-process, so billing calls never reach Google Play;
 * getSkuDetails returns only products added through addProduct whose type matches the request, and
 * all three buy-intent calls go through getBuyIntent.
 */
public class BillingService extends IInAppBillingService.Stub {

  private static final int RESULT_OK = 0;
  private static final int RESULT_USER_CANCELED = 1;

  private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<>();
  /** Each buy request as {product id, product type}. */
  public final List<String[]> buyRequests = new ArrayList<>();

  public void addProduct(String productId, String type, String title, String price) throws JSONException {
    mCatalogue.put(productId, new JSONObject().put("productId", productId).put("type", type)
        .put("title", title).put("description", title).put("price", price));
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return RESULT_OK;
  }

  @Override
  public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
    return RESULT_OK;
  }

  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<>();
    for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      JSONObject product = mCatalogue.get(productId);
      if (product != null && type.equals(product.optString("type"))) {
        details.add(product.toString());
      }
    }
    Bundle bundle = response(RESULT_OK);
    bundle.putStringArrayList("DETAILS_LIST", details);
    return bundle;
  }

  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    Bundle bundle = response(RESULT_OK);
    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
    return bundle;
  }

  @Override
  public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
    return getPurchases(apiVersion, packageName, type, continuationToken);
  }

  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    buyRequests.add(new String[]{sku, type});
    // Google Play answers a valid buy request with code 0 and a BUY_INTENT pending intent; this
    // stub gives code 1, user cancelled, and no intent.
    return response(RESULT_USER_CANCELED);
  }

  @Override
  public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
    return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
  }

  @Override
  public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
    return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    return RESULT_OK;
  }

  @Override
  public int stub(int apiVersion, String packageName, String type) {
    return RESULT_OK;
  }

  private static Bundle response(int code) {
    Bundle bundle = new Bundle();
    bundle.putInt("RESPONSE_CODE", code);
    return bundle;
  }
}
