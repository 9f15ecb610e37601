package com.ralroria.agecompliance;

/**
 * Optional callback for apps that need to react after the age gate resolves
 * (for example, to fire tracking only when not blocked).
 */
public interface AgeComplianceCallback {

  /**
   * @param blocked true if the user is blocked by Age Signals; false if allowed
   */
  void onResult(boolean blocked);
}
