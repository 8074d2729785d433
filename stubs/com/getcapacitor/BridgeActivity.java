// Stand-in for Capacitor's BridgeActivity, as MainActivity uses it.
package com.getcapacitor;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

public class BridgeActivity extends ComponentActivity {
  private Bridge bridge;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loads no page, unlike Capacitor's BridgeActivity, which loads the app.
    WebView web = new WebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    bridge = new Bridge(web);
    setContentView(web);
  }

  public Bridge getBridge() {
    return bridge;
  }
}
