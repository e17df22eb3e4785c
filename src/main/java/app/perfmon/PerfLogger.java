package app.perfmon;

import android.util.Log;

import java.util.Locale;

/**
 * Logs messages to the system log while logging is enabled.
 */
public final class PerfLogger {
  // Logging stays off until this flag is set
  public boolean enabled = false;

  public static volatile PerfLogger instance;

  /**
   * Double-checked locking: volatile lets the unlocked check see a fully built logger, and the
   * locked recheck stops two threads from each creating one.
   */
  public static PerfLogger getInstance() {
    if (instance == null) {
      synchronized (PerfLogger.class) {
        if (instance == null) {
          instance = new PerfLogger();
        }
      }
    }
    return instance;
  }

  /**
   * Log a message at debug level.
   */
  public final void debug(String message) {
    if (enabled) {
      Log.d("FirebasePerformance", message);
    }
  }

  /**
   * Log a message at debug level with parameters
   */
  public final void debugFormat(String message, Object... args) {
    if (enabled) {
      // Locale.ENGLISH keeps numbers the same on every device locale. A format that does not match
      // its arguments throws only while logging is enabled.
      String result = String.format(Locale.ENGLISH, message, args);
      Log.d("FirebasePerformance", result);
    }
  }

  /**
   * Log a message at error level.
   */
  public final void errorFormat(String message, Object... args) {
    if (enabled) {
      String result = String.format(Locale.ENGLISH, message, args);
      Log.e("FirebasePerformance", result);
    }
  }

  /**
   * Log a message at info level.
   */
  public final void infoFormat(String message, Object... args) {
    if (enabled) {
      String result = String.format(Locale.ENGLISH, message, args);
      Log.i("FirebasePerformance", result);
    }
  }

  /**
   * Log a message at warning level.
   */
  public final void warning(String message) {
    if (enabled) {
      Log.w("FirebasePerformance", message);
    }
  }

  /**
   * Log a message at warning level with parameters
   */
  public final void warningFormat(String message, Object... args) {
    if (enabled) {
      String result = String.format(Locale.ENGLISH, message, args);
      Log.w("FirebasePerformance", result);
    }
  }
}
