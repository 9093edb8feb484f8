/*
 * Provides static helpers for formatting and parsing numbers. Its shared DecimalFormats are built
 * with English symbols when the class is initialized. The formatting helpers show small values
 * through a NumberFormat and abbreviate large magnitudes with K, M or B. The parsing helpers strip
 * separators, signs and suffixes; on failure they return null, Long.MAX_VALUE or an empty string
 * rather than throwing, except parseDoubleStrict.
 */
package utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import strings.StringUtils;
import control.AppLocale;
import control.ParsedPrice;

public abstract class NumberUtils {
   public static final NumberFormat defaultFormat;
   public static final NumberFormat roundedFormat;
   public static final NumberFormat fourDigitFormat;
   public static final NumberFormat oneDigitFormat;
   /**
    * Not final: createFormat and createPatternFormat read it on every call, but the four shared
    * formats keep the English symbols they got at class initialization.
    */
   public static Locale locale;

   public static String formatNumber(double value) {
      return formatWithFallback(value, defaultFormat);
   }

   public static String formatWithFallback(double value, NumberFormat format) {
      // Below 1000 in magnitude, the format is used (or Double.toString if it is null, for example
      // 12.5 gives "12.5"). Otherwise the value is truncated to a long and abbreviated: 1234.5
      // becomes 1234, which gives "1.2K".
      if (Math.abs(value) < 1000.0D) {
         return format != null ? format.format(value) : Double.toString(value);
      } else {
         return formatShortLong((long)value);
      }
   }

   public static String formatAbbreviated(double value, NumberFormat format) {
      // Below a million the given format is used. Above that, one decimal is shown with M or B,
      // and there is no K tier: 2,500,000 gives "2.5M" and 3e9 gives "3B".
      if (Math.abs(value) < 1000000.0D) {
         return format == null ? "" + value : format.format(value);
      } else {
         return Math.abs(value) < 1.0E9D ? oneDigitFormat.format(value / 1000000.0D) + "M" : oneDigitFormat.format(value / 1.0E9D) + "B";
      }
   }

   // Divides by 100 (rounding up from a remainder of 50) and shows the last remaining digit as one decimal place.
   public static String formatHundredths(long value) {
      // For example, 1250 gives 12 with remainder 50, which rounds up to 13 and prints "1.3"; 2000
      // gives 20, whose trailing zero is dropped, leaving "2".
      long hundreds = value / 100L;
      String text = Long.toString(value % 100L >= 50L ? hundreds + 1L : hundreds);
      int lastIndex = text.length() - 1;
      if (text.charAt(lastIndex) == '0') {
         return text.substring(0, lastIndex);
      } else {
         StringBuilder builder = new StringBuilder();
         return builder.append(text.substring(0, lastIndex)).append('.').append(text.substring(lastIndex)).toString();
      }
   }

   public static String formatShortLong(long value) {
      long absValue = Math.abs(value);
      // The value is scaled so that formatHundredths sees at least four digits: 1,234 gives
      // "1.2K"; 2,345,678 becomes 2345, which gives "2.3M"; 5,000,000,000 becomes 5000, which
      // gives "5B".
      if (absValue >= 1000L && absValue < 1000000L) {
         StringBuilder thousands = new StringBuilder();
         thousands.append(formatHundredths(value)).append('K');
         return thousands.toString();
      } else if (absValue < 1000000000L) {
         return formatHundredths(value / 1000L) + 'M';
      } else {
         StringBuilder billions = new StringBuilder();
         return billions.append(formatHundredths(value / 1000000L)).append('B').toString();
      }
   }

   public static String formatLong(long value) {
      // For example, 999 stays "999" and 1000 becomes "1K".
      return Math.abs(value) < 1000L ? Long.toString(value) : formatShortLong(value);
   }

   public static int decimalPlaces(Double value) {
      // BigDecimal.valueOf works from Double.toString, so 1.25 gives 2, 3.0 gives 1 (from "3.0"),
      // and null gives 0.
      return value == null ? 0 : BigDecimal.valueOf(value).scale();
   }

   public static DecimalFormat createFormat() {
      DecimalFormat format = new DecimalFormat();
      // The pattern comes from the JVM's default locale; only the symbols follow the locale field.
      format.setDecimalFormatSymbols(new DecimalFormatSymbols(locale));
      return format;
   }

   public static DecimalFormat createPatternFormat(String pattern) {
      return new DecimalFormat(pattern, new DecimalFormatSymbols(locale));
   }

   public static boolean isTinyValue(String text) {
      Double value = null;
      // Empty or unparseable text counts as not tiny. For example, "0.005" and "-0.009" are tiny,
      // "0.01" is not, and "0" is.
      if (StringUtils.isNotEmpty(text)) {
         try {
            value = Double.parseDouble(text);
         } catch (NumberFormatException e) {
            Logger.logMessage("NumberUtils. Can't parse data as Double. Data: " + text);
         }
      }

      return value != null && Math.abs(value) < 0.01D;
   }

   public static String formatPair(int first, int second) {
      return StringUtils.pairToString(first, second);
   }

   public static int clamp(int value, int min, int max) {
      return Math.max(min, Math.min(value, max));
   }

   public static Double parseDoubleLenient(String text) {
      try {
         String cleaned;
         // Commas, as in "1,234.5", are removed before StringUtils.cleanNumberText runs. Any
         // exception, including the one thrown for null text, yields null.
         if (text.contains(",")) {
            StringBuffer buffer = new StringBuffer(text);
            MessageBuilder.removeAll(buffer, ",");
            cleaned = buffer.toString();
         } else {
            cleaned = text;
         }

         return Double.parseDouble(StringUtils.cleanNumberText(cleaned));
      } catch (Exception e) {
         return null;
      }
   }

   public static long parseLong(String text) {
      return parseLongWithRounding(text, NumberUtils.ParseLongRoundType.APPLY_ROUND);
   }

   public static long parseLongWithRounding(String text, NumberUtils.ParseLongRoundType roundType) {
      Double value = parseDoubleLenient(text);
      // Unparseable text returns Long.MAX_VALUE. APPLY_FLOOR uses longValue, which truncates
      // toward zero (-2.7 gives -2); otherwise Math.round is used (2.5 gives 3, -2.5 gives -2).
      return value != null ? (roundType == NumberUtils.ParseLongRoundType.APPLY_FLOOR ? value.longValue() : Math.round(value)) : Long.MAX_VALUE;
   }

   public static double parseDoubleStrict(String text) {
      // Throws NumberFormatException on bad text and NullPointerException on null, unlike the
      // lenient parsers.
      return Double.parseDouble(text);
   }

   public static double roundHalfUp(double value) {
      // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2.
      double rounded = Math.floor(Math.abs(value) + 0.5D);
      return value >= 0.0D ? rounded : -rounded;
   }

   // Accepts a leading sign or symbol, a trailing %, K, M or B, and fractional or tick notation.
   public static Double parseQuantity(String text) {
      if (StringUtils.isEmpty(text)) {
         return null;
      } else {
         // "IPO" and "~" are removed wherever they occur. For example, "$1.5K" loses its leading
         // symbol, then the K multiplies 1.5 to give 1500.0. "12%" gives 12.0, not 0.12.
         text = text.replace("IPO", "").replace("~", "");
         if (StringUtils.isEmpty(text)) {
            return null;
         } else if (StringUtils.textEquals(text, "n/a")) {
            return null;
         } else {
            try {
               char first = text.charAt(0);
               if (!Character.isDigit(first) && first != '+' && first != '-') {
                  text = text.substring(1);
               }

               String number;
               double multiplier = 1.0D;
               int lastIndex = text.length() - 1;
               // If removing the first character left nothing, as for "$", charAt(-1) throws, and
               // the outer catch turns that into null.
               char suffix = text.charAt(lastIndex);
               if (Character.isDigit(suffix)) {
                  number = text;
               } else if (suffix == '%') {
                  number = text.substring(0, lastIndex);
               } else if (suffix != 'k' && suffix != 'K') {
                  if (suffix != 'm' && suffix != 'M') {
                     if (suffix != 'b' && suffix != 'B') {
                        number = text;
                     } else {
                        number = text.substring(0, lastIndex);
                        multiplier = 1.0E9D;
                     }
                  } else {
                     number = text.substring(0, lastIndex);
                     multiplier = 1000000.0D;
                  }
               } else {
                  number = text.substring(0, lastIndex);
                  multiplier = 1000.0D;
               }

               String digits = number.replace(",", "");
               // After commas are removed, a slash selects fraction parsing using the text after
               // the slash, and an apostrophe selects AppLocale.formatFor with the fixed arguments
               // shown. A null ParsedPrice yields null.
               int slashIndex = digits.indexOf('/');
               if (slashIndex == -1) {
                  if (digits.indexOf('\'') == -1) {
                     try {
                        return multiplier * Double.parseDouble(digits);
                     } catch (NumberFormatException e) {
                        return null;
                     }
                  } else {
                     ParsedPrice price = AppLocale.formatFor(4, "4,64").parse(digits);
                     return price == null ? null : multiplier * price.toDouble();
                  }
               } else {
                  String denominator = digits.substring(slashIndex + 1);
                  ParsedPrice price = AppLocale.formatFor(2, denominator).parse(digits);
                  return price == null ? null : multiplier * price.toDouble();
               }
            } catch (Exception e) {
               // Any other failure in parsing also returns null.
               return null;
            }
         }
      }
   }

   public static String formatWithScale(Double value) {
      if (value == null) {
         return null;
      }
      BigDecimal decimal = BigDecimal.valueOf(value);
      DecimalFormat format = createFormat();
      // Allowing as many fraction digits as the value's scale keeps every decimal: 1.12345 prints
      // all five digits instead of being cut to the pattern's default.
      format.setMaximumFractionDigits(decimal.scale());
      return format.format(decimal);
   }

   public static String formatFixed(double value, int digits) {
      return formatFixedRange(value, digits, digits);
   }

   /** The value with exactly digits decimals ("12.50" for 12.5 and 2). */
   public static String formatDecimal(double value, int digits) {
      return formatFixed(value, digits);
   }

   public static String formatFixedRange(double value, int minDigits, int maxDigits) {
      String result = "";
      // Values that StringUtils.doublesEqual matches to Double.MAX_VALUE or Double.MIN_VALUE give
      // an empty string. Otherwise, for example, 3.14159 with 2 to 4 digits gives "3.1416", and
      // formatFixed(2, 2) gives "2.00".
      if (!StringUtils.doublesEqual(value, Double.MAX_VALUE) && !StringUtils.doublesEqual(value, Double.MIN_VALUE)) {
         String formatted;
         try {
            DecimalFormat format = createFormat();
            format.setMinimumFractionDigits(minDigits);
            format.setMaximumFractionDigits(maxDigits);
            formatted = format.format(value);
         } catch (Exception e) {
            // A formatting exception is logged, and the empty result is returned instead.
            Logger.logException(e);
            return result;
         }

         result = formatted;
      }

      return result;
   }

   static {
      // locale is assigned first because createFormat and createPatternFormat read it while
      // building the shared formats below.
      Locale defaultLocale = Locale.ENGLISH;
      locale = defaultLocale;
      defaultFormat = createFormat();
      defaultFormat.setMaximumFractionDigits(2);
      defaultFormat.setMinimumIntegerDigits(1);
      // Unlike defaultFormat, this format sets no minimum integer digits, so 0.5 prints as ".5".
      roundedFormat = createPatternFormat("#");
      roundedFormat.setMaximumFractionDigits(2);
      fourDigitFormat = createFormat();
      fourDigitFormat.setMaximumFractionDigits(4);
      fourDigitFormat.setMinimumIntegerDigits(1);
      oneDigitFormat = createFormat();
      oneDigitFormat.setMaximumFractionDigits(1);
   }

   public static enum ParseLongRoundType {
      /**
       * APPLY_FLOOR selects truncation through longValue; any other value selects Math.round.
       */
      APPLY_ROUND,  APPLY_FLOOR;
   }
}
