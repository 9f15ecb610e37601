/*
 * These tests start the app the way the launcher does, resolving the launch intent from the
 * manifest so that MainActivity's whole onCreate runs: the notice and then the age gate. They
 * check how many toasts each launch shows, the AgeGate log lines, the blocked message text, and
 * that the overlay is shown again after recreation.
 */
package com.ralroria.rebelinc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralroria.agecompliance.AgeComplianceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a phone would: the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @After
  public void dismissOverlay() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null) dialog.dismiss();
  }

  private static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
    Context app = RuntimeEnvironment.getApplication();
    // The launcher class comes from the package manager's launch intent rather than a hard-coded
    // name, so a change to the manifest entry is tested too.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller =
        Robolectric.buildActivity(launcher, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  @Test
  public void eachLaunchResolvesTheGateAndTheThirdShowsTheNotice() throws Exception {
    for (int launch = 1; launch <= 3; launch++) {
      launch();
      // The toast count adds up across the launches in this test: 0, 0, then 1. The notice
      // therefore shows only from the third call onward.
      assertEquals(launch == 3 ? 1 : 0, ShadowToast.shownToastCount());
    }
    // A release launch with no Play service ends with blocked=false, so each of the three launches
    // should log exactly one such resolution line.
    long resolved = ShadowLog.getLogsForTag("AgeGate").stream()
        .filter(log -> log.msg.startsWith("Age gate resolved: blocked=false")).count();
    assertEquals(3, resolved);
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void debuggableLaunchShowsBlockedMessageWithAppName() throws Exception {
    AgeComplianceTest.makeDebuggable();
    Activity activity = launch().get();
    // The expected text combines the library's message resource with this app's app_name, which is
    // the same value MainActivity passes to start.
    String message = activity.getString(
        com.ralroria.agecompliance.R.string.age_compliance_blocked_message,
        activity.getString(R.string.app_name));
    assertEquals(message, AgeComplianceTest.overlayText());
  }

  @Test
  public void debuggableLaunchCoversTheActivityAgainAfterRotation() throws Exception {
    AgeComplianceTest.makeDebuggable();
    ActivityController<? extends Activity> controller = launch();
    Dialog first = ShadowDialog.getLatestDialog();

    // recreate builds a new activity instance and runs onCreate again. A different, showing dialog
    // afterwards means the new activity is covered again.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();

    Dialog second = ShadowDialog.getLatestDialog();
    assertNotSame(first, second);
    assertTrue(second.isShowing());
  }
}
