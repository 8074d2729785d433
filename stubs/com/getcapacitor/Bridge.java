// Stand-in for Capacitor's Bridge, as MainActivity uses it.
package com.getcapacitor;

import android.webkit.WebView;

public class Bridge {
  private final WebView webView;

  /**
   * Capacitor builds its Bridge through Bridge.Builder, not this constructor.
   */
  Bridge(WebView webView) {
    this.webView = webView;
  }

  public WebView getWebView() {
    return webView;
  }
}
