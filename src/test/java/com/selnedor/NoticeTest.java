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
  private final Locale savedLocale = Locale.getDefault();

  @After
  public void restoreLocale() {
    Locale.setDefault(savedLocale);
  }

  /** Calls show twice (no toast), then once under each locale; returns each toast's text. */
  private static List<String> toastTexts(Consumer<Context> show, Locale... locales) {
    Context context = RuntimeEnvironment.getApplication();
    Locale.setDefault(locales[0]);
    show.accept(context);
    show.accept(context);
    assertEquals(0, ShadowToast.shownToastCount());
    List<String> texts = new ArrayList<>();
    for (Locale locale : locales) {
      Locale.setDefault(locale);
      show.accept(context);
      texts.add(ShadowToast.getTextOfLatestToast());
    }
    assertEquals(locales.length, ShadowToast.shownToastCount());
    return texts;
  }

  @Test
  public void noticeUtilsToastsFromThirdCallByCountry() {
    List<String> texts = toastTexts(NoticeUtils::showNoticeOnce,
        Locale.US, Locale.US, new Locale("ru", "RU"), new Locale("uk", "UA"), new Locale("ru"));
    assertEquals(texts.get(0), texts.get(1));
    assertNotEquals(texts.get(0), texts.get(2));
    assertEquals(texts.get(2), texts.get(3));
    assertEquals(texts.get(0), texts.get(4));
  }

  @Test
  public void appHelperToastsFromThirdCallByLanguage() {
    List<String> texts = toastTexts(AppHelper::showToastOnce,
        Locale.US, Locale.US, new Locale("ru"), new Locale("uk"), new Locale("en", "RU"));
    assertEquals(texts.get(0), texts.get(1));
    assertNotEquals(texts.get(0), texts.get(2));
    assertEquals(texts.get(2), texts.get(3));
    assertEquals(texts.get(0), texts.get(4));
  }

  @Test
  public void appHelperDecodeRefusesMalformedAndNullInput() {
    assertThrows(IllegalArgumentException.class, () -> AppHelper.decodeBase64("not*base64"));
    assertThrows(NullPointerException.class, () -> AppHelper.decodeBase64(null));
  }
}
