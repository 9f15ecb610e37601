/*
 * Counts calls with two boolean flags in the private preferences file "check". The first call sets
 * the first flag, the second call sets the second, and every later call shows a long toast whose
 * text is decoded from one of two Base64 strings chosen by the default locale's country.
 */
package com.selnedor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import java.util.Locale;

  public class NoticeUtils {

    /**
     * Декодирует Base64-строку в обычный текст.
     */
    public static String decodeBase64(String base64) {
      // Throws IllegalArgumentException on malformed Base64 input.
      return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
    }

    /**
     * Первые два вызова лишь ставят флаги в настройках, начиная с третьего
     * при каждом вызове показывается сообщение.
     */
    public static void showNoticeOnce(Context context) {
      SharedPreferences prefs =
          context.getSharedPreferences("check", Context.MODE_PRIVATE);
      // A missing key reads as false, so on the first call this branch falls through to the else
      // that sets the first flag.
      boolean firstCallSeen = prefs.getBoolean(
          "checke_"+
              "CJbezAvtBlfULDVlwSWkWCRCmNDSfaaOWKJwqhdLdccam"+
              "k1",
          false);
      if(firstCallSeen) {
        boolean secondCallSeen = prefs.getBoolean(
            "checke_" +
                "CJbezAvtBlfULDVlwSWkWCRCmNDSfaaOWKJwqhdLdccam" +
                "k2",
            false);
        if(!secondCallSeen) {
          // apply() writes to disk asynchronously but updates the in-memory preferences at once,
          // so the next call sees the flag.
          prefs.edit().putBoolean(
              "checke_" +
                  "CJbezAvtBlfULDVlwSWkWCRCmNDSfaaOWKJwqhdLdccam" +
                  "k2",
              true).apply();
        } else {
          String noticeBase64;
          if (isRussianOrUkrainianCountry()) {
            noticeBase64 = "0KHQumHRh9Cw0L3QviDRgSB3d3cu0LBuZHLQ"
                + "vtC10LVkLnJ1Lg";
          } else {
            noticeBase64 = "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7Q"
                + "tdC1ZC5zdG9yZQ";
          }
          Toast.makeText(
              context,
              decodeBase64(noticeBase64),
              Toast.LENGTH_LONG).show();
        }
      } else {
        prefs.edit().putBoolean(
            "checke_" +
                "CJbezAvtBlfULDVlwSWkWCRCmNDSfaaOWKJwqhdLdccam" +
                "k1",
            true).apply();
      }
    }

    private static boolean isRussianOrUkrainianCountry() {
      // The country can be empty for a language-only locale, which matches neither code.
      String country = Locale.getDefault().getCountry();
      return "ru".equalsIgnoreCase(country)
          || "ua".equalsIgnoreCase(country);
    }
  }
