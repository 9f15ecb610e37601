package com.ralroria.agecompliance;

/**
 * Resource IDs for the age compliance library.
 */
public final class R {
  private R() {}

  public static final class string {
    public static int age_compliance_blocked_message = 2131361797;

    private string() {}
  }
}
