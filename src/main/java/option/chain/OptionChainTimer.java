/*
 * Static profiling helper for the option chain table. logWithTiming builds a debug line with the
 * milliseconds since startTime and the summaries of three shared timers. logIfEnabled does so only
 * while enabled is set, which is false by default, and reset clears the timers and restarts the
 * clock.
 */
package option.chain;

import utils.Logger;

public abstract class OptionChainTimer {
  public static boolean enabled = false;
  public static long startTime = System.nanoTime();

  public static String logWithTiming(String s) {
    // Nanoseconds divided by 1000000f give fractional milliseconds, so 2500000 ns prints 2.5.
    String result = s + ": (" + (System.nanoTime() - startTime) / 1000000f + " ms) " +
        "\n OptionChainTableAdapter.getView" + OptionChainTableAdapter.getViewTimer.summary() + "" +
        "\n OptionChainViewHolder.create" + OptionChainViewHolder.createTimer.summary() + "" +
        "\n OptionChainViewHolder.update" + OptionChainViewHolder.updateTimer.summary() +
        "\n";
    Logger.debug(result);
    return result;
  }

  public static void logIfEnabled(String s) {
    if (enabled) {
      logWithTiming(s);
    }
  }

  public static void reset() {
    OptionChainTableAdapter.getViewTimer.reset();
    OptionChainViewHolder.createTimer.reset();
    OptionChainViewHolder.updateTimer.reset();
    startTime = System.nanoTime();
  }
}
