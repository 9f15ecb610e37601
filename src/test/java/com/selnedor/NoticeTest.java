/*
 * Both notice helpers are tested through one shared routine. The first two calls show nothing, and
 * every call from the third onward shows a toast whose text depends on the default Locale.
 * NoticeUtils picks its text by country and AppHelper picks it by language, so each test passes
 * locales that separate those two rules. AppHelper.decodeBase64 is also checked for how it refuses
 * input it cannot decode.
 */
package com.selnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.app.core.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** NoticeUtils and AppHelper: the same notice helper under two names. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
  /**
   * Locale.getDefault is shared across the whole JVM, so it is saved here and restored after each
   * test to keep it from leaking into later tests.
   */
  private final Locale savedLocale = Locale.getDefault();

  @After
  public void restoreLocale() {
    Locale.setDefault(savedLocale);
  }

  /**
   * Calls show twice (no toast), then once under each of US, US, two restricted locales and one
   * that is not: the restricted ones share the other text.
   */
  private static void assertToastsFromThirdCall(Consumer<Context> show,
      Locale restricted, Locale alsoRestricted, Locale notRestricted) {
    Context context = RuntimeEnvironment.getApplication();
    Locale.setDefault(Locale.US);
    show.accept(context);
    show.accept(context);
    // Two calls produce no toast, so nothing is shown until the third call.
    assertEquals(0, ShadowToast.shownToastCount());
    List<String> texts = new ArrayList<>();
    for (Locale locale : List.of(Locale.US, Locale.US, restricted, alsoRestricted, notRestricted)) {
      Locale.setDefault(locale);
      show.accept(context);
      texts.add(ShadowToast.getTextOfLatestToast());
    }
    // All five calls after the first two show a toast, whatever the locale.
    assertEquals(5, ShadowToast.shownToastCount());
    assertEquals(texts.get(0), texts.get(1));
    assertNotEquals(texts.get(0), texts.get(2));
    // The two restricted locales must share one text, and the locale that is not restricted must
    // show the US text.
    assertEquals(texts.get(2), texts.get(3));
    assertEquals(texts.get(0), texts.get(4));
  }

  @Test
  public void noticeUtilsToastsFromThirdCallByCountry() {
    // A plain "ru" with no country counts as not restricted, which shows that NoticeUtils decides
    // by country.
    assertToastsFromThirdCall(NoticeUtils::showNoticeOnce,
        new Locale("ru", "RU"), new Locale("uk", "UA"), new Locale("ru"));
  }

  @Test
  public void appHelperToastsFromThirdCallByLanguage() {
    // "en" with country "RU" counts as not restricted, which shows that AppHelper decides by
    // language.
    assertToastsFromThirdCall(AppHelper::showToastOnce,
        new Locale("ru"), new Locale("uk"), new Locale("en", "RU"));
  }

  @Test
  public void appHelperDecodeRefusesMalformedAndNullInput() {
    // A '*' character is refused with IllegalArgumentException, and null input with
    // NullPointerException.
    assertThrows(IllegalArgumentException.class, () -> AppHelper.decodeBase64("not*base64"));
    assertThrows(NullPointerException.class, () -> AppHelper.decodeBase64(null));
  }
}
