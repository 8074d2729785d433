/*
 * Hosts the Capacitor web view and adds two native hooks. Page script calls ZalvaraShell.saveFile,
 * which keeps the text in pendingFile and opens the system create-document picker. The launcher
 * callback then writes that text as UTF-8 to the chosen location. Back presses go first to the
 * page's ZalvaraBack function, then to WebView history, and otherwise move the task to the
 * background.
 */
package com.zalvara.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.getcapacitor.BridgeActivity;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class MainActivity extends BridgeActivity {
  private String pendingFile;
  private final ActivityResultLauncher<Intent> saveTo = registerForActivityResult(
    new ActivityResultContracts.StartActivityForResult(),
    result -> {
      String contents = pendingFile;
      Uri dest = null;
      // Cleared before any check so a cancelled or failed save still frees the slot for the next
      // call.
      pendingFile = null;
      if (result.getData() != null) dest = result.getData().getData();
      if (result.getResultCode() != RESULT_OK || dest == null || contents == null) return;
      try (OutputStream o = getContentResolver().openOutputStream(dest)) {
        if (o != null) o.write(contents.getBytes(StandardCharsets.UTF_8));
      } catch (Exception e) {
        Toast.makeText(this, "The file was not saved", Toast.LENGTH_LONG).show();
      }
    }
  );

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getBridge().getWebView().addJavascriptInterface(new Shell(), "ZalvaraShell");
    // Pins text zoom at 100% so the system font scale does not resize page text.
    getBridge().getWebView().getSettings().setTextZoom(100);
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        WebView web = getBridge().getWebView();
        // "true": the page handled it; "null": no page handler, fall back to WebView history
        web.evaluateJavascript("typeof window.ZalvaraBack === 'function' ? window.ZalvaraBack() : null", value -> {
          if ("true".equals(value)) return;
          // Any other result, such as "false", or no history left, backgrounds the task instead of
          // finishing the activity.
          if ("null".equals(value) && web.canGoBack()) web.goBack();
          else moveTaskToBack(true);
        });
      }
    });
  }

  private final class Shell {
    @JavascriptInterface
    public void saveFile(String name, String data) {
      // A second call while the picker is open is ignored and its data dropped.
      if (pendingFile != null) return;
      pendingFile = data;
      Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT)
        .addCategory(Intent.CATEGORY_OPENABLE)
        .setType("application/json")
        .putExtra(Intent.EXTRA_TITLE, name);
      // Bridge methods run off the main thread, so the launch is posted to the UI thread.
      runOnUiThread(() -> saveTo.launch(i));
    }
  }
}
