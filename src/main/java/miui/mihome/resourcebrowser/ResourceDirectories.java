/*
 * Storage path constants for MIUI and Mihome folders, evaluated once from StorageHelper's external
 * storage directory when the interface is first initialized. Every miuiBase and every root path
 * below resolves to the MIUI root. The many names therefore collapse to a few distinct strings:
 * the root itself, its ringtone and wallpaper subfolders, and its config folder. For example, with
 * external storage at /sdcard, miuiRootDir is /sdcard/MIUI/, miuiBase5RingtoneC is
 * /sdcard/MIUI/ringtone/ and miuiConfigDir is /sdcard/MIUI/.config/.
 */
package miui.mihome.resourcebrowser;

import java.io.File;

import miui.mihome.common.StorageHelper;

public interface ResourceDirectories
{
  /**
   * The roots end with File.separator so that subfolder names can be appended directly. Because
   * the value is fixed at initialization, later changes to the storage location are not seen.
   */
  public static final String miuiRootDir = StorageHelper.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MIUI" + File.separator;
  /**
   * No other constant here builds on the Mihome root.
   */
  public static final String mihomeRootDir = StorageHelper.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Mihome" + File.separator;
  /**
   * Each of the eight bases equals the MIUI root, so code that uses any of them reads and writes
   * the same folders.
   */
  public static final String miuiBase1 = miuiRootDir;
  /**
   * Ringtone A, B and C are the same path, so picking a different letter or base never selects a
   * different folder. The suffixes use a literal slash while the roots use File.separator, and on
   * Android these are the same character.
   */
  public static final String miuiBase1RingtoneA = miuiBase1 + "ringtone/";
  public static final String miuiBase1RingtoneB = miuiBase1 + "ringtone/";
  public static final String miuiBase1RingtoneC = miuiBase1 + "ringtone/";
  /**
   * Wallpaper A and B likewise both give the root's wallpaper subfolder.
   */
  public static final String miuiBase1WallpaperA = miuiBase1 + "wallpaper/";
  public static final String miuiBase1WallpaperB = miuiBase1 + "wallpaper/";
  public static final String miuiBase2 = miuiRootDir;
  public static final String miuiBase2RingtoneA = miuiBase2 + "ringtone/";
  public static final String miuiBase2RingtoneB = miuiBase2 + "ringtone/";
  public static final String miuiBase2RingtoneC = miuiBase2 + "ringtone/";
  public static final String miuiBase2WallpaperA = miuiBase2 + "wallpaper/";
  public static final String miuiBase2WallpaperB = miuiBase2 + "wallpaper/";
  public static final String miuiBase3 = miuiRootDir;
  public static final String miuiBase3RingtoneA = miuiBase3 + "ringtone/";
  public static final String miuiBase3RingtoneB = miuiBase3 + "ringtone/";
  public static final String miuiBase3RingtoneC = miuiBase3 + "ringtone/";
  public static final String miuiBase3WallpaperA = miuiBase3 + "wallpaper/";
  public static final String miuiBase3WallpaperB = miuiBase3 + "wallpaper/";
  /**
   * Bases four to eight repeat the same pattern, so their ringtone and wallpaper entries match
   * those of base one exactly.
   */
  public static final String miuiBase4 = miuiRootDir;
  public static final String miuiBase4RingtoneA = miuiBase4 + "ringtone/";
  public static final String miuiBase4RingtoneB = miuiBase4 + "ringtone/";
  public static final String miuiBase4RingtoneC = miuiBase4 + "ringtone/";
  public static final String miuiBase4WallpaperA = miuiBase4 + "wallpaper/";
  public static final String miuiBase4WallpaperB = miuiBase4 + "wallpaper/";
  public static final String miuiBase5 = miuiRootDir;
  public static final String miuiBase5RingtoneA = miuiBase5 + "ringtone/";
  public static final String miuiBase5RingtoneB = miuiBase5 + "ringtone/";
  public static final String miuiBase5RingtoneC = miuiBase5 + "ringtone/";
  public static final String miuiBase5WallpaperA = miuiBase5 + "wallpaper/";
  public static final String miuiBase5WallpaperB = miuiBase5 + "wallpaper/";
  public static final String miuiBase6 = miuiRootDir;
  public static final String miuiBase6RingtoneA = miuiBase6 + "ringtone/";
  public static final String miuiBase6RingtoneB = miuiBase6 + "ringtone/";
  public static final String miuiBase6RingtoneC = miuiBase6 + "ringtone/";
  public static final String miuiBase6WallpaperA = miuiBase6 + "wallpaper/";
  public static final String miuiBase6WallpaperB = miuiBase6 + "wallpaper/";
  public static final String miuiBase7 = miuiRootDir;
  public static final String miuiBase7RingtoneA = miuiBase7 + "ringtone/";
  public static final String miuiBase7RingtoneB = miuiBase7 + "ringtone/";
  public static final String miuiBase7RingtoneC = miuiBase7 + "ringtone/";
  public static final String miuiBase7WallpaperA = miuiBase7 + "wallpaper/";
  public static final String miuiBase7WallpaperB = miuiBase7 + "wallpaper/";
  public static final String miuiBase8 = miuiRootDir;
  public static final String miuiBase8RingtoneA = miuiBase8 + "ringtone/";
  public static final String miuiBase8RingtoneB = miuiBase8 + "ringtone/";
  public static final String miuiBase8RingtoneC = miuiBase8 + "ringtone/";
  public static final String miuiBase8WallpaperA = miuiBase8 + "wallpaper/";
  public static final String miuiBase8WallpaperB = miuiBase8 + "wallpaper/";
  /**
   * Roots of the theme store's folders: resources, their metadata (with a second metadata root),
   * content, rights, built-in previews, indexes and pending imports. All lie under the MIUI root.
   */
  public static final String resourceRootPath = miuiRootDir;
  /**
   * As with the resource root, every path from here to importRootPath is the bare MIUI root with
   * no subfolder added.
   */
  public static final String metaRootPath = miuiRootDir;
  public static final String secondaryMetaRootPath = miuiRootDir;
  public static final String contentRootPath = miuiRootDir;
  public static final String rightsRootPath = miuiRootDir;
  public static final String previewRootPath = miuiRootDir;
  public static final String indexRootPath = miuiRootDir;
  public static final String importRootPath = miuiRootDir;
  /**
   * By Unix convention, the leading dot makes this a hidden folder, kept apart from the visible
   * ringtone and wallpaper folders.
   */
  public static final String miuiConfigDir = miuiRootDir + ".config/";
}
