/*
 * Static helpers for reading and writing integer, long, boolean and string system settings, and
 * for resolving resource identifiers against the current context's resources. Each settings
 * accessor first gets a ContentResolver from getSettingsResolver, which builds one lazily and
 * caches it in sResolver. Resource names, types and packages are rebuilt at run time from slices
 * of encodedChars through the decodeString* helpers, each keyed by XORing a constant with
 * decodeKey of a tag value. Most small accessors first check a level or runtime value and return
 * null, 0 or the plain input when that check fails, so callers must handle those empty results.
 */
package com.solrovex.center;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.LauncherFlags;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatRuntimeCheck;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A final class holding only static members and static state; the two cached fields are shared by
 * every caller in the process and are never cleared once set.
 */
public final class SergSettingsHelper {

  /**
   * Cached context filled by getCon; read only through getStoredContext, which hides it as null
   * while the build level is zero or below.
   */
  private static Context sContext;
  /**
   * Cached resolver filled lazily by getCR and read through getStoredResolver, under the same
   * build-level rule as sContext.
   */
  private static ContentResolver sResolver;
  // Encoded string table; slices of it are decoded by the decodeString* helpers.
  private static final short[] encodedChars = new short[] { (short) 646, (short) 649, (short) 643, (short) 661, (short) 648, (short) 654, (short) 643, (short) 713, (short) 646, (short) 663, (short) 663, (short) 713, (short) 678, (short) 663, (short) 663, (short) 672, (short) 651, (short) 648, (short) 645, (short) 646, (short) 651, (short) 660, (short) 280, (short) 282, (short) 267, (short) 310, (short) 273, (short) 278, (short) 267, (short) 278, (short) 286, (short) 275, (short) 318, (short) 271, (short) 271, (short) 275, (short) 278, (short) 284, (short) 286, (short) 267, (short) 278, (short) 272, (short) 273, (short) 2188, (short) 2179, (short) 2185, (short) 2207, (short) 2178, (short) 2180, (short) 2185, (short) 3141, (short) 3153, (short) 3145, (short) 3160, (short) 3160, (short) 3119, (short) 3086, (short) 3137, (short) 3079, (short) 3080, (short) 3087, (short) 3077, (short) 3137, (short) 3104, (short) 3089, (short) 3089, (short) 3110, (short) 3085, (short) 3086, (short) 3075, (short) 3072, (short) 3085, (short) 3090, (short) 3151, (short) 3074, (short) 3085, (short) 3072, (short) 3090, (short) 3090, (short) 1723, (short) 1711, (short) 1719, (short) 1702, (short) 1702, (short) 2589, (short) 2620, (short) 2675, (short) 2613, (short) 2618, (short) 2621, (short) 2615, (short) 2675, (short) 2612, (short) 2614, (short) 2599, (short) 2586, (short) 2621, (short) 2618, (short) 2599, (short) 2618, (short) 2610, (short) 2623, (short) 2578, (short) 2595, (short) 2595, (short) 2623, (short) 2618, (short) 2608, (short) 2610, (short) 2599, (short) 2618, (short) 2620, (short) 2621, (short) 2675, (short) 2622, (short) 2614, (short) 2599, (short) 2619, (short) 2620, (short) 2615, (short) 2675, (short) 473, (short) 461, (short) 469, (short) 452, (short) 452, (short) 2801, (short) 2768, (short) 2719, (short) 2774, (short) 2769, (short) 2761, (short) 2768, (short) 2772, (short) 2778, (short) 2719, (short) 2770, (short) 2778, (short) 2763, (short) 2768, (short) 2779, (short) 2719, (short) 946, (short) 934, (short) 958, (short) 943, (short) 943, (short) 1214, (short) 1183, (short) 1232, (short) 1177, (short) 1182, (short) 1158, (short) 1183, (short) 1179, (short) 1173, (short) 1232, (short) 1181, (short) 1173, (short) 1156, (short) 1183, (short) 1172, (short) 1232, (short) 1701, (short) 1713, (short) 1705, (short) 1720, (short) 1720, (short) 3055, (short) 3038, (short) 3017, (short) 3021, (short) 3032, (short) 3017, (short) 3055, (short) 3011, (short) 3010, (short) 3032, (short) 3017, (short) 3028, (short) 3032, (short) 2956, (short) 3017, (short) 3038, (short) 3038, (short) 3011, (short) 3038, (short) 1093, (short) 1103, (short) 1093, (short) 1090, (short) 1107, (short) 1115, (short) 1129, (short) 1111, (short) 1112, (short) 1119, (short) 1115, (short) 1111, (short) 1090, (short) 1119, (short) 1113, (short) 1112, (short) 2074, (short) 2077, (short) 2054, (short) 2058, (short) 2050, (short) 3198, (short) 2164, (short) 459, (short) 452, (short) 451, (short) 455, (short) 1285, (short) 1290, (short) 1280, (short) 1302, (short) 1291, (short) 1293, (short) 1280, (short) 3020, (short) 3019, (short) 3021, (short) 3030, (short) 3025, (short) 3032 };

  /**
   * Returns the launcher Application singleton, or null when the SDK level is zero or below; getCR
   * uses it as its fallback source for a resolver.
   */
  public static Application getApplication() {
    if (RecentsUtils.getSdkLevel() <= 0) {
      return null;
    }
    return Application.getInstance();
  }

  public static Context getStoredContext() {
    if (LauncherCommonUtils.getBuildLevel() <= 0) {
      return null;
    }
    return sContext;
  }

  /**
   * Turns a tag object into the int used in the XOR index and key arithmetic, or 0 when the compat
   * level is zero or below, which makes each XOR yield its bare constant.
   */
  public static int decodeKey(Object object) {
    if (LauncherFlags.getCompatLevel() <= 0) {
      return 0;
    }
    return RecentsUtils.readKeyValue(object);
  }

  public static ContentResolver getStoredResolver() {
    if (LauncherCommonUtils.getBuildLevel() <= 0) {
      return null;
    }
    return sResolver;
  }

  /**
   * Throws ClassNotFoundException from the lookup; the gate here is strictly below zero, unlike
   * the at-or-below-zero gates on the stored-field getters.
   */
  public static Class loadClass(Object object) throws ClassNotFoundException {
    if (LauncherCommonUtils.getBuildLevel() < 0) {
      return null;
    }
    return RecentsUtils.forName((String) object);
  }

  // Obtains an application instance via reflection and creates a package context from it.
  public static Context createContext() {
    // Stays null unless every step succeeds and the invoked method returns an
    // android.app.Application.
    Context context = null;
    try {
      short[] classChars = getEncodedChars();
      int classKey = decodeKey(LauncherFlags.getGatedTag38());
      // Each decode takes the shared table plus a first index, a last index and a key, each formed
      // as a constant XOR decodeKey(tag).
      String className = decodeStringHotseat(classChars, 0xdcc0 ^ decodeKey(RecentsSettingsHelper.getClassStartTag()), 0x1aabf6 ^ decodeKey(RecentsSettingsHelper.getClassEndTag()), 0x1aad9c ^ classKey);
      Class<?> clazz = loadClass(className);

      short[] methodChars = getEncodedChars();
      int methodKey = decodeKey(RecentsUtils.getMethodNameTag());
      String methodName = decodeStringKeyed(methodChars, 0x1ac1d0 ^ decodeKey(RecentsUtils.getHashTag()), 0x1aabb7 ^ decodeKey(RecentsUtils.getMaskTag()), 0x1abffa ^ methodKey);
      // Looks up a method with no parameters; a missing method ends in the NoSuchMethodException
      // branch below.
      Method method = RecentsSettingsHelper.findMethod(clazz, methodName, new Class[0]);

      // Invoked with no arguments; the returned object, not the receiver, is what the type check
      // below inspects.
      Object result = RecentsSettingsHelper.invokeMethod(method, new Object(), new Object[0]);
      if (result instanceof android.app.Application) {
        android.app.Application application = (android.app.Application) result;
        short[] packageChars = getEncodedChars();
        int packageKey = decodeKey(LauncherCommonUtils.getPackageTag());
        String packageName = decodeStringAlt(packageChars, 0x1ac562 ^ decodeKey(RecentsUtils.getIdTagB()), 0x1aab27 ^ decodeKey(RecentsUtils.getSuffixTagB()), 0x1ac167 ^ packageKey);
        // Creates a context for the decoded package with flag 2, the value of
        // Context.CONTEXT_IGNORE_SECURITY; a missing package raises NameNotFoundException.
        context = RecentsSettingsHelper.createPackageContext(application, packageName, 2);
      }
    } catch (ClassNotFoundException e) {
      short[] firstChars = getEncodedChars();
      int firstKey = decodeKey(RecentsUtils.getFallbackKey());
      decodeStringKeyed(firstChars, 0x1ac5b8 ^ decodeKey(RecentsSettingsHelper.getLoadFailTag()), 0x1ac5c1 ^ decodeKey(RecentsSettingsHelper.obtainTokenOmicron()), 0x1ac907 ^ firstKey);

      short[] secondChars = getEncodedChars();
      int secondKey = decodeKey(LauncherCommonUtils.getDebugTag());
      decodeStringKeyed(secondChars, 0x1ac9f2 ^ decodeKey(RecentsUtils.getCrcKeyTag()), 0x1ab2bc ^ decodeKey(RecentsSettingsHelper.getTagR()), 0x1acdec ^ secondKey);
    } catch (NoSuchMethodException e) {
      short[] firstChars = getEncodedChars();
      int firstKey = decodeKey(RecentsUtils.getMissingKey());
      decodeStringHotseat(firstChars, 0x1aabf0 ^ decodeKey(LauncherCommonUtils.getNotFoundTag()), 0x1aa75b ^ decodeKey(RecentsSettingsHelper.getFallbackTagB()), 0x1ac771 ^ firstKey);

      short[] secondChars = getEncodedChars();
      int secondKey = decodeKey(LauncherFlags.getLaunchTag());
      decodeStringWithKey(secondChars, 0x1ab23e ^ decodeKey(LauncherFlags.getTagFourteen()), 0x1ac1cf ^ decodeKey(LauncherCommonUtils.getAnimatorTag()), 0x1aadaf ^ secondKey);
    } catch (IllegalAccessException e) {
      short[] firstChars = getEncodedChars();
      int firstKey = decodeKey(RecentsUtils.getAlertKey());
      decodeStringKeyed(firstChars, 0xdc66 ^ decodeKey(RecentsSettingsHelper.getFallbackTagA()), 0x1ac9a1 ^ decodeKey(LauncherCommonUtils.getBackupTag()), 0x1ac41d ^ firstKey);

      short[] secondChars = getEncodedChars();
      int secondKey = decodeKey(RecentsSettingsHelper.getCircleSearchTag());
      decodeStringKeyed(secondChars, 0xdcbc ^ decodeKey(LauncherCommonUtils.getWidgetTag()), 0x1aa7b0 ^ decodeKey(LauncherFlags.getFlagAlpha()), 0x1ab0ff ^ secondKey);
    } catch (InvocationTargetException e) {
      short[] firstChars = getEncodedChars();
      int firstKey = decodeKey(LauncherFlags.getGatedTag10());
      decodeStringAlt(firstChars, 0x1ac2ea ^ decodeKey(RecentsSettingsHelper.getRegionTag()), 0x1aa73a ^ decodeKey(RecentsSettingsHelper.getRegionTagB()), 0x53c ^ firstKey);

      short[] secondChars = getEncodedChars();
      int secondKey = decodeKey(RecentsUtils.getCrcKey());
      decodeStringAlt(secondChars, 0x1ab635 ^ decodeKey(LauncherCommonUtils.getUpdateTag()), 0x1aba6f ^ decodeKey(LauncherCommonUtils.getTimeTag()), 0x1ac197 ^ secondKey);
    } catch (PackageManager.NameNotFoundException e) {
      short[] firstChars = getEncodedChars();
      int firstKey = decodeKey(LauncherFlags.getLookupFailTag());
      decodeStringHotseat(firstChars, 0x1ac9c5 ^ decodeKey(RecentsSettingsHelper.getLabelTagB()), 0x1ab66d ^ decodeKey(LauncherFlags.getFeatureLabelF()), 0x1ac786 ^ firstKey);

      short[] secondChars = getEncodedChars();
      int secondKey = decodeKey(LauncherCommonUtils.getPackageKey());
      decodeStringKeyed(secondChars, 0x1ab3e9 ^ decodeKey(RecentsUtils.getSuffixKey()), 0x1ac5f6 ^ decodeKey(LauncherCommonUtils.getRectTag()), 0x1ab649 ^ secondKey);
    }
    return context;
  }

  /**
   * Maps a resource id to a related id by name: returns the input unchanged unless every step
   * below succeeds and the final lookup yields a non-zero id.
   */
  public static int getAnimId(int ids) {
    short[] chars = getEncodedChars();
    int key = decodeKey(RecentsUtils.getSecureIntTag());
    String lookupKey = decodeStringWithKey(chars, 0x1ab606 ^ decodeKey(RecentsUtils.getMotionTag()), 0x1aaf70 ^ decodeKey(RecentsSettingsHelper.getAnimEndTag()), 0x1ab6b1 ^ key);
    // Fetches a text value by a decoded key; a null result skips all remapping and returns the
    // input id.
    String prefix = RecentsUtils.decodeToText(lookupKey);
    if (prefix != null) {
      short[] hintChars = getEncodedChars();
      int hintKey = decodeKey(LauncherCommonUtils.getSearchTag());
      // The remap runs only when the fetched prefix does not contain a second decoded hint string.
      if (!LauncherCommonUtils.containsHint(prefix, decodeStringAlt(hintChars, 0x1aa8dc ^ decodeKey(LauncherCommonUtils.getHintKeyA()), 0x1ac50c ^ decodeKey(LauncherCommonUtils.getHintKeyB()), 0x1abb32 ^ hintKey))) {
        Context context = LauncherCommonUtils.currentContext();
        Resources resources = LauncherCommonUtils.getResourcesOf(context);
        // Needs the full resource name of the incoming id; null here also returns the input
        // unchanged.
        String resourceName = RecentsUtils.getResourceName(resources, ids);
        if (resourceName != null) {
          short[] separatorChars = getEncodedChars();
          int separatorKey = decodeKey(LauncherCommonUtils.getTokenInt());
          String separator = decodeStringWithKey(separatorChars, 0x1aaf4a ^ decodeKey(RecentsUtils.getTagTwoFour()), 0x1aab3d ^ decodeKey(RecentsSettingsHelper.getKeyTagB()), 0x1aa72c ^ separatorKey);
          int separatorIndex = RecentsUtils.indexOfSeparator(resourceName, separator);
          // The index must be above zero, so a separator at the very start or absent (a negative
          // index) stops the remap.
          if (separatorIndex > 0) {
            // Takes the text after the separator to the end; for example, with the separator at
            // index 5 of a 12-character name, characters 6 to 11 form the entry name.
            String entryName = RecentsUtils.substringRange(resourceName, separatorIndex + 1, RecentsUtils.lengthOf(resourceName));
            StringBuilder builder = RecentsSettingsHelper.appendText(new StringBuilder(), prefix);
            short[] joinChars = getEncodedChars();
            int joinKey = decodeKey(LauncherCommonUtils.getTextTagD());
            String join = decodeStringKeyed(joinChars, 0x1aa8d1 ^ decodeKey(RecentsUtils.getSuffixTag()), 0x1ac546 ^ decodeKey(LauncherFlags.getTokenStringS()), 0x1abe08 ^ joinKey);
            StringBuilder joined = RecentsSettingsHelper.appendText(builder, join);
            StringBuilder full = RecentsSettingsHelper.appendText(joined, entryName);
            // The new name is the prefix, then a decoded joining string, then the entry name,
            // resolved against a decoded type and package.
            String lookupName = LauncherFlags.buildKey(full);
            short[] typeChars = getEncodedChars();
            int typeKey = decodeKey(LauncherCommonUtils.getTokenIntB());
            String defType = decodeStringHotseat(typeChars, 0x1ac513 ^ decodeKey(RecentsSettingsHelper.getStyleTag()), 0x1aa813 ^ decodeKey(LauncherCommonUtils.getHintKeyA()), 0x1ab7ee ^ typeKey);
            short[] packageChars = getEncodedChars();
            int packageKey = decodeKey(RecentsSettingsHelper.getFallbackTagC());
            String defPackage = decodeStringAlt(packageChars, 0x1ac6d0 ^ decodeKey(LauncherFlags.getGatedTextO()), 0x1ab338 ^ decodeKey(LauncherCommonUtils.getTokenIntC()), 0x1ab3e0 ^ packageKey);
            int resolvedId = RecentsUtils.getIdentifier(resources, lookupName, defType, defPackage);
            // getIdentifier reports a failed lookup as 0, so only a found id replaces the input.
            if (resolvedId != 0) {
              ids = resolvedId;
            }
          }
        }
      }
    }
    return ids;
  }

  /**
   * True only when the stored int equals exactly 1; a stored 2 or -1 reads as false, and a missing
   * setting uses default 0, so it reads as false.
   */
  public static boolean getBoolofSettings(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return LauncherCommonUtils.getIntSetting(contentResolver, name, 0) == 1;
  }

  /**
   * Same exact-equals-1 test, but a missing setting uses def, so def 1 makes an absent setting
   * read as true.
   */
  public static boolean getBoolofSettings(String name, int def) {
    ContentResolver contentResolver = getSettingsResolver();
    return LauncherCommonUtils.getIntSetting(contentResolver, name, def) == 1;
  }

  /**
   * Builds the resolver only when none is stored, preferring the current context and falling back
   * to getApplication when that is null, then returns the stored field again rather than the local
   * value.
   */
  private static ContentResolver getCR() {
    if (getStoredResolver() == null) {
      Context context = LauncherCommonUtils.currentContext();
      Context resolverContext = context == null ? getApplication() : context;
      sResolver = RecentsUtils.getResolverFor(resolverContext);
    }
    return getStoredResolver();
  }

  /**
   * Lazily fills sContext from LauncherFlags.getAppContext on the first call, and again on any
   * later call while the stored value reads as null.
   */
  public static Context getCon() {
    if (getStoredContext() == null) {
      sContext = LauncherFlags.getAppContext();
    }
    return getStoredContext();
  }

  public static int getIntofSettings(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return LauncherCommonUtils.getIntSetting(contentResolver, name, 0);
  }

  public static int getIntofSettings(String name, int def) {
    ContentResolver contentResolver = getSettingsResolver();
    return LauncherCommonUtils.getIntSetting(contentResolver, name, def);
  }

  /**
   * Reads an int for a given user id, with value as the default passed through to the per-user
   * lookup.
   */
  public static int getIntofSettingsForUser(String name, int value, int user) {
    ContentResolver contentResolver = getSettingsResolver();
    return RecentsSettingsHelper.getSystemIntForUser(contentResolver, name, value, user);
  }

  /**
   * Differs from getIntofSettings only in its default: a missing setting reads as 1.
   */
  public static int getIntofSettingstrue(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return LauncherCommonUtils.getIntSetting(contentResolver, name, 1);
  }

  /**
   * Defaults to 0L when the setting is absent; the two-argument overload takes the caller's
   * default instead.
   */
  public static long getLongofSettings(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return RecentsUtils.getSystemLong(contentResolver, name, 0L);
  }

  public static long getLongofSettings(String name, long def) {
    ContentResolver contentResolver = getSettingsResolver();
    return RecentsUtils.getSystemLong(contentResolver, name, def);
  }

  /**
   * Looks up s in the current context's resources and package with a null default type, so s alone
   * has to identify the resource type.
   */
  public static int getResIdentifier(String s) {
    Context context = LauncherCommonUtils.currentContext();
    String resourceTag = LauncherFlags.getResourceTag(context);
    return RecentsUtils.getIdentifier(LauncherCommonUtils.getResourcesOf(context), s, null, resourceTag);
  }

  public static int getSecureIntofSettings(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return RecentsUtils.getSecureInt(contentResolver, name, 0);
  }

  /**
   * Decodes the default resource type from the table and hands s and that type to getResourceId,
   * which adds the current context's package.
   */
  public static int getStringIdentifier(String s) {
    short[] chars = getEncodedChars();
    int key = decodeKey(LauncherCommonUtils.getStringKey04());
    String defType = decodeStringHotseat(chars, 0x1aabf8 ^ decodeKey(LauncherCommonUtils.getStringTag()), 0x1ab684 ^ decodeKey(LauncherCommonUtils.getTypeTag()), 0x1aceb5 ^ key);
    return getResourceId(s, defType);
  }

  public static String getStringofSettings(String name) {
    ContentResolver contentResolver = getSettingsResolver();
    return RecentsSettingsHelper.getSystemSetting(contentResolver, name);
  }

  /**
   * Returns the stored string, or def only when the stored value is null; an empty stored string
   * still replaces def.
   */
  public static String getStringofSettings(String name, String def) {
    ContentResolver contentResolver = getSettingsResolver();
    String value = RecentsSettingsHelper.getSystemSetting(contentResolver, name);
    if (value != null) {
      def = value;
    }
    return def;
  }

  /**
   * Checks the table slice and key gate and returns null when the compat level is below zero; each
   * decodeString* variant uses its own gate and decoder, so a call site's variant must stay paired
   * with the indices and key it was given.
   */
  public static String decodeStringWithKey(Object object, int first, int last, int key) {
    if (LauncherFlags.getCompatLevel() < 0) {
      return null;
    }
    return RecentsSettingsHelper.decodeCharsWithKey((short[]) object, first, last, key);
  }

  /**
   * Returns null when the runtime check is above zero, the opposite sense from the level gates
   * that fail at zero or below.
   */
  public static String decodeStringAlt(Object object, int first, int last, int key) {
    if (HotseatRuntimeCheck.runtimeCheck() > 0) {
      return null;
    }
    return RecentsUtils.decodeStringAltRaw((short[]) object, first, last, key);
  }

  public static String decodeStringKeyed(Object object, int first, int last, int key) {
    if (LauncherCommonUtils.getBuildLevel() < 0) {
      return null;
    }
    return LauncherCommonUtils.decodeStringRaw((short[]) object, first, last, key);
  }

  /**
   * Returns 0 when the SDK level is below zero; otherwise resolves the name and type, both cast to
   * String, in the current context's resources and package.
   */
  public static int getResourceId(Object object, Object type) {
    if (RecentsUtils.getSdkLevel() < 0) {
      return 0;
    }
    Context context = LauncherCommonUtils.currentContext();
    return RecentsUtils.getIdentifier(LauncherCommonUtils.getResourcesOf(context), (String) object, (String) type, LauncherFlags.getResourceTag(context));
  }

  /**
   * Every settings read and write goes through here; when the build level is zero or below it
   * returns null, and that null is passed on to the underlying settings calls.
   */
  public static ContentResolver getSettingsResolver() {
    if (LauncherCommonUtils.getBuildLevel() <= 0) {
      return null;
    }
    return getCR();
  }

  /**
   * Shares decodeStringAlt's gate but uses a different decoder, so swapping the two changes the
   * decoded text.
   */
  public static String decodeStringHotseat(Object object, int first, int last, int key) {
    if (HotseatRuntimeCheck.runtimeCheck() > 0) {
      return null;
    }
    return HotseatRuntimeCheck.decodeStringRaw((short[]) object, first, last, key);
  }

  /**
   * Hands out the shared static array itself, so any caller writing into it would change later
   * decodes; returns null only for a build level below zero.
   */
  public static short[] getEncodedChars() {
    if (LauncherCommonUtils.getBuildLevel() < 0) {
      return null;
    }
    return encodedChars;
  }

  /**
   * Booleans are written as 1 or 0, matching getBoolofSettings, which reads only an exact 1 as
   * true.
   */
  public static void putBoolinSettings(String name, boolean value) {
    ContentResolver contentResolver = getSettingsResolver();
    int flag = value ? 1 : 0;
    RecentsSettingsHelper.putSystemInt(contentResolver, name, flag);
  }

  public static void putIntinSettings(String name, int value) {
    ContentResolver contentResolver = getSettingsResolver();
    RecentsSettingsHelper.putSystemInt(contentResolver, name, value);
  }

  public static void putLonginSettings(String name, long value) {
    ContentResolver contentResolver = getSettingsResolver();
    RecentsSettingsHelper.putSystemLong(contentResolver, name, value);
  }

  /**
   * Writes value under name through the shared resolver, with the same null-resolver case as the
   * other writers.
   */
  public static void putStringinSettings(String name, String value) {
    ContentResolver contentResolver = getSettingsResolver();
    RecentsUtils.putSystemString(contentResolver, name, value);
  }
}
