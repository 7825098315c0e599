/*
 * Hosts the ZXing QR scanner and finishes as soon as the scanner's result comes back, cancelled
 * when nothing was read.
 */
package com.solrozo.app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Scans a QR code and returns its text in the "token" extra.
 */
public class QRActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only a fresh start launches the scan; after recreation the earlier scan is still pending,
    // and a second launch would open another scanner.
    if (savedInstanceState == null) {
      new IntentIntegrator(this)
          .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
          .setBeepEnabled(false)
          .initiateScan();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // parseActivityResult gives null for a request that is not its own, and the contents are null
    // when the user backs out; both end as RESULT_CANCELED.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (result != null && result.getContents() != null) {
      setResult(RESULT_OK, new Intent().putExtra("token", result.getContents()));
    } else {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
}
