/*
 * These tests drive AgeGate directly, with a listener that records "blocked outcome rawStatus" for
 * each resolution. The begin helper builds a gate and starts it on the application context.
 * Mockito's static mock replaces AgeSignalsManagerFactory.create so that each run gets a chosen
 * manager. The tests cover the mapping from status to outcome, an error thrown while creating the
 * manager, and the timeout.
 */
package com.ralroria.agecompliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeGateTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final List<String> resolutions = new ArrayList<>();

  private AgeGate begin() {
    AgeGate gate = new AgeGate(
        (blocked, outcome, rawStatus) -> resolutions.add(blocked + " " + outcome + " " + rawStatus));
    gate.begin(context);
    return gate;
  }

  @Test
  public void gateIsUnresolvedUntilTheCheckAnswers() {
    AgeComplianceTest.makeDebuggable();
    AgeGate gate = begin();
    // Before the looper runs, the gate is neither resolved nor blocked, so an unresolved gate does
    // not block.
    assertFalse(gate.isResolved());
    assertFalse(gate.isBlocked());

    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(gate.isResolved());
    assertTrue(gate.isBlocked());
    assertEquals(List.of("true blocked_denied declined"), resolutions);
  }

  @Test
  public void statusRulesErrorsAndTimeout() {
    try (MockedStatic<AgeSignalsManagerFactory> factory = mockStatic(AgeSignalsManagerFactory.class)) {
      // The expected strings below map these statuses as follows: 2 becomes blocked_pending, which
      // blocks; 1 becomes allowed approved; null becomes allowed null; and the unknown 5 is
      // allowed with the raw status "status_5".
      for (Integer status : new Integer[] {2, 1, null, 5}) {
        FakeAgeSignalsManager fake = new FakeAgeSignalsManager();
        fake.setNextAgeSignalsResult(
            AgeSignalsResult.builder().setSignificantChangeStatus(status).build());
        // The stub is replaced on every pass, so each begin gets a fresh fake that returns only
        // that pass's status.
        factory.when(() -> AgeSignalsManagerFactory.create(any())).thenReturn(fake);
        begin();
        shadowOf(Looper.getMainLooper()).idle();
      }
      // The factory throws NoClassDefFoundError, which is an Error and not an Exception. It still
      // resolves as "false error exception", and this happens during begin, since no idle comes
      // before the assert.
      factory.when(() -> AgeSignalsManagerFactory.create(any()))
          .thenThrow(new NoClassDefFoundError("provider"));
      begin();
      assertEquals(List.of("true blocked_pending pending", "false allowed approved",
          "false allowed null", "false allowed status_5", "false error exception"), resolutions);

      AgeSignalsManager silent = mock(AgeSignalsManager.class);
      // This Task comes from a TaskCompletionSource that is never completed, so only the timeout
      // can resolve the gate.
      when(silent.checkAgeSignals(any()))
          .thenReturn(new TaskCompletionSource<AgeSignalsResult>().getTask());
      factory.when(() -> AgeSignalsManagerFactory.create(any())).thenReturn(silent);
      AgeGate gate = begin();
      // The gate is unresolved at 3999 ms and resolved at 4000 ms, which pins the timeout to
      // exactly 4000 ms of main-looper time. The timeout entry is the sixth resolution, at index
      // 5.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
      assertFalse(gate.isResolved());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
      assertTrue(gate.isResolved());
      assertEquals("false timeout timeout", resolutions.get(5));
    }
  }
}
