/*
 * Counts calls to showToastOnce with two boolean flags in the private "check" preferences, and
 * from the third call on shows a long toast whose Base64 text depends on whether the default
 * locale language is Russian or Ukrainian.
 */
package com.app.core.util;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import java.util.Locale;

public class AppHelper {

    public static String decodeBase64(String input) {
        // Both conversions use the platform default charset, and malformed Base64 makes decode
        // throw IllegalArgumentException.
        byte[] decodedBytes = Base64.decode(input.getBytes(), Base64.DEFAULT);
        return new String(decodedBytes);
    }

    public static void showToastOnce(Context context) {
        // Первый вызов: только ставим первый флаг
        if (!context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_iwnSWGRADRDXStjtVopcIGUZIfYKCz1", false)) {
            // apply saves in the background but updates the in-memory preferences at once, so the
            // next call already sees this flag.
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checke_iwnSWGRADRDXStjtVopcIGUZIfYKCz1", true).apply();
        } else if (!context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checke_iwnSWGRADRDXStjtVopcIGUZIfYKCz2", false)) {
            // Второй вызов: только ставим второй флаг
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checke_iwnSWGRADRDXStjtVopcIGUZIfYKCz2", true).apply();
        } else {
            // С третьего вызова текст выбирается по языку системы
            String toastText = isRussianOrUkrainianLocale() ? "0KHQumHRh9Cw0L3QviDRgSDQsG5kctC+0LXQtWQucnUu" : "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ";
            // Выводим соответствующий текст
            Toast.makeText(context, AppHelper.decodeBase64(toastText), Toast.LENGTH_LONG).show();
        }
    }

    // Метод для проверки локализации
    private static boolean isRussianOrUkrainianLocale() {
        String language = Locale.getDefault().getLanguage();
        // Only the language code is compared, so any country variant of Russian or Ukrainian
        // matches.
        return "ru".equalsIgnoreCase(language) || "uk".equalsIgnoreCase(language);
    }


}
