/*
 * Robolectric tests launch MainActivity from its launcher intent and drive it through the bridge's
 * WebView. Saves go through the "ZalvaraShell" JavaScript interface, reached by reflection. The
 * test answers the document picker that a save opens with dest, whose output stream is captured in
 * out. Back presses are simulated by answering the ZalvaraBack() script callback. Each test gets a
 * fresh activity from start().
 */
package com.zalvara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * URI handed back as the picked document; start() maps it to out so written bytes can be
   * checked.
   */
  private final Uri dest = Uri.parse("content://a");
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private MainActivity app;
  private ShadowWebView web;

  @Before
  public void start() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalvara.app");
    app = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    web = shadowOf(app.getBridge().getWebView());
    shadowOf(app.getContentResolver()).registerOutputStream(dest, out);
  }

  @Test
  public void startsFromLauncher() {
    assertEquals(MainActivity.class.getName(), app.getIntent().getComponent().getClassName());
    assertEquals(100, app.getBridge().getWebView().getSettings().getTextZoom());
  }

  /**
   * Invokes saveFile reflectively, then idles the main looper so work it posts runs first; returns
   * the started picker intent, or null when nothing was started.
   */
  private Intent save(String name, String data) throws Exception {
    Object shell = web.getJavascriptInterface("ZalvaraShell");
    var saveFile = shell.getClass().getMethod("saveFile", String.class, String.class);
    // Needed when the interface object's class is not public.
    saveFile.setAccessible(true);
    saveFile.invoke(shell, name, data);
    shadowOf(Looper.getMainLooper()).idle();
    var started = shadowOf(app).getNextStartedActivityForResult();
    return started == null ? null : started.intent;
  }

  @Test
  public void savesToPickedPlace() throws Exception {
    // é and € take several bytes each, so the comparison below only holds if the text is written
    // as UTF-8.
    String data = "{\"t\":\"\u00e9\u20ac\"}";
    Intent picker = save("a.json", data);
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
    assertTrue(picker.hasCategory(Intent.CATEGORY_OPENABLE));
    assertEquals("application/json", picker.getType());
    assertEquals("a.json", picker.getStringExtra(Intent.EXTRA_TITLE));
    shadowOf(app).receiveResult(picker, MainActivity.RESULT_OK, new Intent().setData(dest));
    assertEquals(data, out.toString("UTF-8"));
    // An unconnected PipedOutputStream throws IOException on write, so this save must fail and
    // show a toast.
    shadowOf(app.getContentResolver()).registerOutputStream(dest, new PipedOutputStream());
    shadowOf(app).receiveResult(save("b", "b"), MainActivity.RESULT_OK, new Intent().setData(dest));
    assertNotNull(ShadowToast.getLatestToast());
  }

  @Test
  public void dropsCallWhilePickerOpenAndCancelFreesSlot() throws Exception {
    Intent picker = save("a", "a");
    // A call made while a picker is pending starts nothing.
    assertNull(save("b", "b"));
    shadowOf(app).receiveResult(picker, MainActivity.RESULT_CANCELED, new Intent().setData(dest));
    assertEquals(0, out.size());
    assertNotNull(save("c", "c"));
  }

  /**
   * Presses back, checks the page was asked via ZalvaraBack(), then feeds answer in as the
   * script's result.
   */
  private void back(String answer) {
    app.onBackPressed();
    assertTrue(web.getLastEvaluatedJavascript().contains("ZalvaraBack()"));
    web.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
  }

  @Test
  public void backAsksPageFirst() {
    web.setCanGoBack(true);
    // "true" means the page handled back, so no history step.
    back("true");
    assertEquals(0, web.getGoBackInvocations());
    back("null");
    assertEquals(1, web.getGoBackInvocations());
    assertFalse(shadowOf(app).isTaskMovedToBack());
    // "false" backgrounds the task even though history exists.
    back("false");
    assertEquals(1, web.getGoBackInvocations());
    assertTrue(shadowOf(app).isTaskMovedToBack());
  }

  @Test
  public void backWithoutHistoryBackgroundsTask() {
    back("null");
    assertTrue(shadowOf(app).isTaskMovedToBack());
    assertFalse(app.isFinishing());
  }
}
