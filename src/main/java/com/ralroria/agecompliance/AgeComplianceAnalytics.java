package com.ralroria.agecompliance;

/**
 * Analytics sink for Age Signals enforcement events.
 *
 * <p>The host app wires this to its own analytics SDK and attaches any timestamp
 * there. Pass {@code null} to {@code AgeCompliance#start} if you do not want
 * analytics reported.</p>
 */
public interface AgeComplianceAnalytics {

  /**
   * Called once per launch, as soon as the age gate resolves.
   *
   * @param outcome    "blocked_denied", "blocked_pending", "allowed",
   *                   "timeout" or "error"
   * @param rawStatus  A short label for the resolution status/error (e.g.
   *                   "approved", "declined", "pending", "unspecified", "null",
   *                   "timeout", "failure", "exception")
   * @param enforced   Whether the game is being blocked
   */
  void onAgeGateResolved(String outcome, String rawStatus, boolean enforced);
}
