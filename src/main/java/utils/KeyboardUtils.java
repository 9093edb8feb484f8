package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard hiding, plus the amount texts that screens put next to input fields.
 */
public final class KeyboardUtils {
   private KeyboardUtils() {
   }

   /** Hides the soft keyboard of the activity's focused view (or its window). */
   public static void hideKeyboard(Activity activity) {
      if (activity == null) {
         return;
      }
      View focus = activity.getCurrentFocus();
      if (focus == null && activity.getWindow() != null) {
         focus = activity.getWindow().getDecorView();
      }
      if (focus != null) {
         InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
         }
      }
   }

   public static String encodeUrlValue(String value) {
      return UrlParamUtil.encode(value);
   }

   /**
    * An amount with an explicit sign when signed is set ("+12.50"; negatives keep their "-") and the
    * currency after it when given: "+12.50 USD".
    */
   public static String formatAmount(String currency, String amount, boolean signed) {
      String a = amount == null ? "" : amount.trim();
      if (signed && !a.isEmpty() && a.charAt(0) != '-' && a.charAt(0) != '+' && !isZero(a)) {
         a = "+" + a;
      }
      return currency == null || currency.isEmpty() ? a : a + " " + currency;
   }

   public static String formatWithCurrency(String currency, String amount, boolean signed) {
      return formatAmount(currency, amount, signed);
   }

   private static boolean isZero(String amount) {
      for (int i = 0; i < amount.length(); i++) {
         char c = amount.charAt(i);
         if (c >= '1' && c <= '9') {
            return false;
         }
      }
      return true;
   }

   /** The market value text, or "" when there is no position (size empty or zero) or no value. */
   public static String formatMarketValue(Object positionSize, Object marketValue) {
      if (marketValue == null) {
         return "";
      }
      if (positionSize != null) {
         String size = positionSize.toString().trim();
         if (size.isEmpty() || isZero(size)) {
            return "";
         }
      }
      return marketValue.toString().trim();
   }
}
