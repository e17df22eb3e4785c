/*
 * Provides shared static helpers: upper-case hex encoding of byte arrays through a 16-character
 * table, escaping of a byte sequence into printable text with backslash and octal escapes, logging
 * that prefixes each message with the calling class, method and line read from the stack trace,
 * two layout helpers that inspect or pin a Widget's anchors along one orientation, and a
 * reflective write to a View's flag field. That reflective write shares the static viewFlagsField
 * and viewFlagsFieldFetched pair, so the field lookup runs at most once per process. The interface
 * methods below return fixed or fresh values.
 */
package app.perfmon;

import android.os.Looper;
import android.util.Log;
import android.view.View;

import camera.CameraInfo;

import collections.Factory;
import collections.LinkedMap;

import com.google.android.gms.internal.measurement.s8_2;
import com.google.protobuf.g_2;
import com.dorvevan.R;

import events.EventHandler;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import loaders.QuirkLoader;

import logging.CameraLogger;

import markers.NamedMarker;

import metrics.MetricsCallback;
import metrics.MetricsFlags;
import metrics.ValueSupplier;

import quirks.ProfileQuirk;

import resolvers.Resolver;

import shapes.PathSpec;

import widgets.Anchor;
import widgets.Node;
import widgets.Widget;

/**
 * Shared helpers: hex and byte escaping, caller-tagged logging, layout dimension helpers
 * and reflective access to view flags.
 */
public class AppUtils implements Resolver, EventHandler, MetricsCallback, ValueSupplier, Factory {
  public static AppUtils instance;
  public static AppUtils alternate;
  /**
   * Cached after the first setViewFlags call; it stays null when the lookup failed, and
   * setViewFlags then changes nothing.
   */
  public static Field viewFlagsField;
  /**
   * Set to true even after a failed lookup, so the reflective search is never repeated.
   */
  public static boolean viewFlagsFieldFetched;
  public static final AppUtils DEFAULT = new AppUtils();
  public static final int[] HINT_TEXT_ATTRS = {R.attr.hintText};
  public static final int[] CARD_VIEW_ATTRS = {android.R.attr.minWidth, android.R.attr.minHeight,
      com.karumi.dexter.R.attr.cardBackgroundColor, com.karumi.dexter.R.attr.cardCornerRadius,
      com.karumi.dexter.R.attr.cardElevation, com.karumi.dexter.R.attr.cardMaxElevation,
      com.karumi.dexter.R.attr.cardPreventCornerOverlap, com.karumi.dexter.R.attr.cardUseCompatPadding,
      com.karumi.dexter.R.attr.contentPadding, com.karumi.dexter.R.attr.contentPaddingBottom,
      com.karumi.dexter.R.attr.contentPaddingLeft, com.karumi.dexter.R.attr.contentPaddingRight,
      com.karumi.dexter.R.attr.contentPaddingTop};
  public static final NamedMarker UNDEFINED = new NamedMarker("UNDEFINED", 2);
  public static final NamedMarker REUSABLE_CLAIMED = new NamedMarker("REUSABLE_CLAIMED", 2);
  public static final AppUtils SHARED = new AppUtils();
  public static final AppUtils COMMON = new AppUtils();
  /**
   * Aligned by index with USER_PROPERTY_SHORT_NAMES; both arrays hold 15 entries, so index 0 here
   * pairs with "_ln" there.
   */
  public static final String[] USER_PROPERTY_NAMES = {"firebase_last_notification", "first_open_time",
      "first_visit_time", "last_deep_link_referrer", "user_id", "last_advertising_id_reset",
      "first_open_after_install", "lifetime_user_engagement", "session_user_engagement", "non_personalized_ads",
      "ga_session_number", "ga_session_id", "last_gclid", "session_number", "session_id"};
  /**
   * "_sno" and "_sid" each appear twice, so two long names map to each of them.
   */
  public static final String[] USER_PROPERTY_SHORT_NAMES = {"_ln", "_fot", "_fvt", "_ldl", "_id", "_lair", "_fi",
      "_lte", "_se", "_npa", "_sno", "_sid", "_lgclid", "_sno", "_sid"};
  public static final boolean[] STATE_FLAGS = new boolean[3];
  public static final AppUtils GLOBAL = new AppUtils();
  public static final char[] UPPER_HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
      'D', 'E', 'F'};
  public static final char[] LOWER_HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
      'd', 'e', 'f'};

  public AppUtils() {}

  /**
   * Encodes the bytes as upper-case hex.
   */
  public static String bytesToHex(byte[] bytes) {
    int length = bytes.length;
    // Each byte yields exactly two hex characters, so the capacity is twice the input length.
    StringBuilder builder = new StringBuilder(length + length);
    for (int i = 0; i < length; i++) {
      char[] digits = UPPER_HEX_DIGITS;
      // Masking before the shift avoids sign extension: byte 0xAF is -81, -81 & 0xf0 gives 0xA0,
      // and shifting by 4 gives 10, which is 'A'; the next line gives 15, which is 'F'.
      builder.append(digits[(bytes[i] & 0xf0) >>> 4]);
      builder.append(digits[bytes[i] & 0xf]);
    }
    return builder.toString();
  }

  /**
   * Each call to getCallerPrefix runs directly from this method, so frame 2 is the code that
   * called logError.
   */
  public static void logError(Serializable message) {
    Log.e("RootBeer", getCallerPrefix() + message);
    Log.e("QLog", getCallerPrefix() + message);
  }

  /**
   * Escapes quotes, backslashes and control characters; other non-printable bytes become octal escapes.
   */
  public static String escapeBytes(g_2 bytes) {
    StringBuilder builder = new StringBuilder(bytes.size());
    for (int i = 0; i < bytes.size(); i++) {
      byte value = bytes.d(i);
      // The values 34, 39 and 92 are the ASCII double quote, single quote and backslash, and each
      // gets its own two-character escape.
      if (value != 34) {
        if (value != 39) {
          if (value != 92) {
            switch (value) {
              case 7:
                {
                  builder.append("\\a");
                  break;
                }
              case 8:
                {
                  builder.append("\\b");
                  break;
                }
              case 9:
                {
                  builder.append("\\t");
                  break;
                }
              case 10:
                {
                  builder.append("\\n");
                  break;
                }
              case 11:
                {
                  builder.append("\\v");
                  break;
                }
              case 12:
                {
                  builder.append("\\f");
                  break;
                }
              case 13:
                {
                  builder.append("\\r");
                  break;
                }
              default:
                {
                  // Only printable ASCII from space to tilde is copied unchanged.
                  if (value >= 32 && value <= 126) {
                    builder.append((char) value);
                    break;
                  }
                  // Writes three octal digits. A byte of -56 (0xC8) gives 3, then 1, then 0, which
                  // is "\310". The masks keep sign-extended high bits out of each digit.
                  builder.append('\\');
                  builder.append((char) ((value >>> 6 & 3) + 48));
                  builder.append((char) ((value >>> 3 & 7) + 48));
                  builder.append((char) ((value & 7) + 48));
                  break;
                }
            }
          } else {
            builder.append("\\\\");
          }
        } else {
          builder.append("\\'");
        }
      } else {
        builder.append("\\\"");
      }
    }
    return builder.toString();
  }

  /**
   * Builds a "Class: method() [line] - " prefix for the frame two levels above this method.
   */
  public static String getCallerPrefix() {
    // Frame 0 is this method, frame 1 is the logging helper, and frame 2 is that helper's caller;
    // calling this method from any other depth reports the wrong frame.
    StackTraceElement[] stackTrace = new Throwable().getStackTrace();
    String methodName = stackTrace[2].getMethodName();
    String className = stackTrace[2].getClassName();
    int lineNumber = stackTrace[2].getLineNumber();
    // Drops the package part. A class name without a dot gives lastIndexOf of -1, so substring(0)
    // keeps the whole name.
    return className.substring(className.lastIndexOf('.') + 1) + ": " + methodName + "() [" + lineNumber + "] - ";
  }

  public static boolean canOptimizeDimension(int orientation, Widget widget) {
    int[] behaviors = widget.dimensionBehaviors;
    // Returns true only when the behavior at this orientation is 3, the ratio is zero, and the
    // matching default, min and max are all zero.
    if (behaviors[orientation] != 3) {
      return false;
    }
    float ratio = widget.dimensionRatio;
    int other = 1;
    if (ratio != 0.0F) {
      int otherBehavior = behaviors[orientation != 0 ? 0 : other];
      return false;
    }
    if (orientation == 0) {
      if (widget.widthDefault != 0) {
        return false;
      }
      if (widget.widthMin != 0 || widget.widthMax != 0) {
        return false;
      }
    } else {
      if (widget.heightDefault != 0) {
        return false;
      }
      if (widget.heightMin != 0 || widget.heightMax != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pins the start node of the widget to its parent at the given offset and the end node to the start
   * node at the widget's length.
   */
  public static void anchorToParent(Widget widget, int orientation, int offset) {
    // Orientation 0 uses anchors 0 and 1, and orientation 1 uses anchors 2 and 3.
    int startIndex = orientation * 2;
    int endIndex = startIndex + 1;
    Anchor[] anchors = widget.anchors;
    Node start = anchors[startIndex].node;
    // The start node hangs off the parent's origin node, and the end node hangs off the start node
    // at the widget's length. A change to the start offset therefore carries over to the end, and
    // both nodes are marked with state 1.
    start.target = widget.parent.originAnchor.node;
    start.offset = offset;
    start.state = 1;
    Node end = anchors[endIndex].node;
    end.target = start;
    end.offset = widget.getLength(orientation);
    widget.anchors[endIndex].node.state = 1;
  }

  @Override
  public Object supply() {
    List registered = MetricsFlags.registered;
    return s8_2.k.a().d();
  }

  /**
   * Replaces the low flag bits of View#mViewFlags through reflection; the field is looked up once.
   */
  public void setViewFlags(View view, int flags) {
    // The lookup runs on the first call only, and a missing field is logged once.
    if (!viewFlagsFieldFetched) {
      try {
        (viewFlagsField = View.class.getDeclaredField("mViewFlags")).setAccessible(true);
      } catch (NoSuchFieldException e) {
        Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
      }
      viewFlagsFieldFetched = true;
    }
    Field field = viewFlagsField;
    if (field != null) {
      try {
        int current = field.getInt(view);
        // Because & binds tighter than |, the current value loses bits 2 and 3 (mask 0xc) and then
        // gains every bit of flags. For example, current 0x1F and flags 0x4 give 0x13 | 0x4 =
        // 0x17.
        viewFlagsField.setInt(view, flags | current & ~0xc);
      } catch (IllegalAccessException e) {}
    }
  }

  public AppUtils(String cameraId, CameraInfo cameraInfo) {
    try {
      // A non-integer id is only logged, and construction goes on to the quirk lookup.
      Integer.parseInt(cameraId);
    } catch (NumberFormatException e) {
      CameraLogger.log("Camera2CamcorderProfileProvider",
          "Camera id is not an integer: " + cameraId + ", unable to create CamcorderProfileProvider");
    }
    ProfileQuirk quirk = (ProfileQuirk) QuirkLoader.load(cameraInfo).get(ProfileQuirk.class);
    if (quirk != null) {
      new HashSet<>(new ArrayList(quirk.entries));
    } else {
      Collections.emptySet();
    }
  }

  public AppUtils(int value) {}

  public static void logVerbose(String message) {
    Log.v("RootBeer", getCallerPrefix() + message);
  }

  public static final boolean isMainThread() {
    // True when the calling thread's looper is the main looper, which holds on the UI thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  @Override
  public void execute() {}

  @Override
  public String resolve(String first, String second) {
    return null;
  }

  @Override
  public Object create() {
    // Each call returns a new, separate LinkedMap instance.
    return new LinkedMap<>();
  }

  public void applyPath(float length, float center, PathSpec path) {
    throw null;
  }
}
