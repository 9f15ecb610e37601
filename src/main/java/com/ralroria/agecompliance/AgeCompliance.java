package com.ralroria.agecompliance;

import android.app.Activity;
import android.util.Log;

/**
 * Entry point for Google Play Age Signals enforcement.
 *
 * <p>The host app calls {@link #start} from its launch activity, passing an
 * {@link AgeComplianceAnalytics} sink and a blocked message. The library calls the
 * Google Age Signals API, covers the game with a full-screen block overlay when the
 * user's significant-change status is declined or pending, and reports the outcome
 * through the analytics sink.</p>
 *
 * <p>Designed to fail open: if the API is unavailable, reports no status, or the
 * check times out, the user is allowed through and {@code onAgeGateResolved} fires
 * with {@code blocked=false}.</p>
 */
public final class AgeCompliance {
  private static final String LOG_TAG = "AgeGate";

  private AgeCompliance() {}

  /**
   * Runs the Age Signals check and enforces it.
   *
   * <p>May be called from any thread; the check is started on the UI thread. Pass
   * {@code null} for the analytics sink if you do not want analytics.</p>
   *
   * @param activity         The launch activity; used for checking + overlay
   * @param blockedMessage   The full-screen message shown when blocked
   * @param analytics        Reporting sink, or {@code null}
   * @param callback         Optional callback after resolution, or {@code null}
   * @throws IllegalArgumentException if {@code activity} is null
   */
  public static void start(Activity activity, CharSequence blockedMessage,
      AgeComplianceAnalytics analytics, AgeComplianceCallback callback) {
    if (activity == null) {
      throw new IllegalArgumentException("activity must not be null");
    }
    // Posting to the UI thread matters because AgeGate's state and the overlay are only touched
    // there. If start is already on the UI thread, runOnUiThread runs the check at once instead of
    // queueing it.
    activity.runOnUiThread(new StartRunnable(activity, blockedMessage, analytics, callback));
  }

  /**
   * Convenience overload that builds the standard blocked message from the host
   * app's display name, using the library's default wording; pass your own
   * {@link CharSequence} to the other overload if you want full control.
   *
   * @param activity   Same as in the main overload
   * @param appName    The host app's display name (inserted into the message)
   * @param analytics  Same as in the main overload
   * @param callback   Same as in the main overload
   */
  public static void start(Activity activity, String appName,
      AgeComplianceAnalytics analytics, AgeComplianceCallback callback) {
    // appName fills the placeholder in the library's string resource through format rules, so a
    // null appName appears as the text "null".
    CharSequence defaultMessage = activity
        .getString(R.string.age_compliance_blocked_message, appName);
    start(activity, defaultMessage, analytics, callback);
  }

  /**
   * Holds the arguments until the UI thread runs. Each run builds a new AgeGate, so calling start
   * twice runs two independent checks and reports twice. AgeGateOverlay still keeps the overlays
   * from stacking.
   */
  private static final class StartRunnable implements Runnable {
    private final Activity activity;
    private final CharSequence blockedMessage;
    private final AgeComplianceAnalytics analytics;
    private final AgeComplianceCallback callback;

    StartRunnable(Activity activity, CharSequence blockedMessage,
        AgeComplianceAnalytics analytics, AgeComplianceCallback callback) {
      this.activity = activity;
      this.blockedMessage = blockedMessage;
      this.analytics = analytics;
      this.callback = callback;
    }

    @Override
    public void run() {
      AgeGate gate = new AgeGate(
          new ResolutionHandler(activity, blockedMessage, analytics, callback));
      gate.begin(activity);
    }
  }

  /**
   * Handles resolution: reports to analytics first, then engages the overlay if
   * blocked, then fires the optional callback. The analytics sink and callback are
   * individually guarded so that caller exceptions never escape into the
   * AgeGate resolve path.
   */
  private static final class ResolutionHandler implements AgeGate.Listener {
    private final Activity activity;
    private final CharSequence blockedMessage;
    private final AgeComplianceAnalytics analytics;
    private final AgeComplianceCallback callback;

    ResolutionHandler(Activity activity, CharSequence blockedMessage,
        AgeComplianceAnalytics analytics, AgeComplianceCallback callback) {
      this.activity = activity;
      this.blockedMessage = blockedMessage;
      this.analytics = analytics;
      this.callback = callback;
    }

    @Override
    public void onAgeGateResolved(boolean blocked, String outcome, String rawStatus) {
      // Analytics is reported first, so the outcome is recorded before any UI work starts.
      if (analytics != null) {
        // Throwable is caught, not just Exception, so nothing from the host sink reaches the Tasks
        // listener or main-thread handler that called resolve.
        try {
          analytics.onAgeGateResolved(outcome, rawStatus, blocked);
        } catch (Throwable t) {
          Log.w(LOG_TAG, "Analytics sink threw; ignoring.", t);
        }
      }

      // This runs on the UI thread, so show() runs synchronously. The overlay is up before the
      // callback below fires, unless the activity is finishing or destroyed.
      if (blocked) {
        AgeGateOverlay.show(activity, blockedMessage);
      }

      // The callback fires last, so host code that acts only when blocked is false never runs
      // ahead of the overlay.
      if (callback != null) {
        try {
          callback.onResult(blocked);
        } catch (Throwable t) {
          Log.w(LOG_TAG, "Result callback threw; ignoring.", t);
        }
      }
    }
  }
}
