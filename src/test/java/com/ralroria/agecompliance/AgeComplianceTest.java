/*
 * Robolectric tests call AgeCompliance.start on a freshly set-up activity and check the order of
 * what reaches the analytics sink and the callback, along with the overlay dialog that gets shown.
 * The sink and the callback both append to one shared events list, so each test asserts the exact
 * sequence of outcome strings. In a debuggable build the check answers declined and the activity
 * is covered. Without that flag the check errors and the app is left usable. Each start is
 * followed by idling the main looper, because the outcome is only delivered after queued tasks
 * run.
 */
package com.ralroria.agecompliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgeComplianceTest {
  private final List<String> events = new ArrayList<>();
  /**
   * Each sink call records "outcome rawStatus enforced", for example "blocked_denied declined
   * true".
   */
  private final AgeComplianceAnalytics analytics =
      (outcome, rawStatus, enforced) -> events.add(outcome + " " + rawStatus + " " + enforced);
  /**
   * Each callback call also records whether the overlay was already up, so "overlay true" shows
   * that the dialog was shown before the callback ran.
   */
  private final AgeComplianceCallback callback =
      blocked -> events.add("callback " + blocked + " overlay " + AgeGateOverlay.isShowing());
  private Activity activity;

  @Before
  public void launch() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The overlay stays in a static slot across tests; a dismissed one gives way to the next. */
  @After
  public void dismissOverlay() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null) dialog.dismiss();
  }

  /** Makes AgeGate use FakeAgeSignalsManager with its forced status 3 (declined). */
  public static void makeDebuggable() {
    RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
  }

  public static String overlayText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog's content frame holds one root ViewGroup, and the first child of that root is the
    // message TextView. This fails if no dialog has been shown.
    ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    return ((TextView) root.getChildAt(0)).getText().toString();
  }

  private void startAndIdle(AgeComplianceAnalytics sink) {
    // The CharSequence cast selects the overload that takes the blocked text as given. A plain
    // String is treated as the app name instead, as appNameOverloadFillsLibraryMessage shows.
    AgeCompliance.start(activity, (CharSequence) "Blocked here.", sink, callback);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void declinedStatusShowsOverlayThatBackCannotDismiss() {
    makeDebuggable();
    startAndIdle(analytics);

    assertEquals(List.of("blocked_denied declined true", "callback true overlay true"), events);
    assertEquals("Blocked here.", overlayText());
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Both key down and key up are sent, followed by an idle, so the full back gesture reaches the
    // dialog before the test checks that it is still showing.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(dialog.isShowing());
  }

  @Test
  public void secondStartDoesNotStackAndThrowingSinkStillReachesCallback() {
    makeDebuggable();
    startAndIdle(analytics);
    // The second sink throws, and no second sink entry appears, yet the callback still fires. Only
    // one dialog is ever shown, so a repeated start reuses the overlay and does not add another.
    startAndIdle((outcome, rawStatus, enforced) -> {
      throw new IllegalStateException("sink failed");
    });

    assertEquals(List.of("blocked_denied declined true", "callback true overlay true",
        "callback true overlay true"), events);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void releaseBuildFailsOpenWhenPlayIsMissing() {
    // The debuggable flag is not set here, so the check reports "error failure" with enforced
    // false. The callback gets blocked false and no dialog appears.
    startAndIdle(analytics);

    assertEquals(List.of("error failure false", "callback false overlay false"), events);
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void appNameOverloadFillsLibraryMessage() {
    makeDebuggable();
    AgeCompliance.start(activity, "Test App", null, null);
    shadowOf(Looper.getMainLooper()).idle();

    // The library's message resource is formatted with the app name that was passed in.
    assertEquals(activity.getString(R.string.age_compliance_blocked_message, "Test App"), overlayText());
    assertTrue(overlayText().contains("Test App"));
  }

  @Test
  public void nullActivityIsRefused() {
    // A null activity is refused at once with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
        () -> AgeCompliance.start(null, (CharSequence) "Blocked here.", analytics, callback));
  }
}
