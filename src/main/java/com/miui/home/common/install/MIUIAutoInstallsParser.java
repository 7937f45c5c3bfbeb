package com.miui.home.common.install;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the system's list of apps that can be installed on demand, an XML file of
 * {@code <app package="..." title="..." icon="..."/>} entries, into {@link MIUIAutoInstallsHelper}.
 */
public class MIUIAutoInstallsParser {
    private static final String TAG = "MIUIAutoInstallsParser";
    private static final String CONFIG_PATH = "/system/etc/auto_install_apps.xml";

    private final File mConfigFile;

    public MIUIAutoInstallsParser(File configFile) {
        mConfigFile = configFile;
    }

    /** The parser of the system list, or null when the device has none. */
    public static MIUIAutoInstallsParser getUninstallInstallInfo(Context context) {
        File file = new File(CONFIG_PATH);
        return file.exists() ? new MIUIAutoInstallsParser(file) : null;
    }

    /** Parses the file and registers every app in it; false when it can't be read. */
    public boolean loadConfig() {
        try (InputStream in = new FileInputStream(mConfigFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "package");
                    if (packageName != null) {
                        MIUIAutoInstallsHelper.getInstance().addPackage(packageName,
                                parser.getAttributeValue(null, "title"), parser.getAttributeValue(null, "icon"));
                    }
                }
            }
            return true;
        } catch (IOException | XmlPullParserException e) {
            Log.w(TAG, "load failed: " + mConfigFile, e);
            return false;
        }
    }
}
