/*
 * Turns a preference XML into a tree of preferences. The first start tag gives the root, or a
 * passed root takes its place. Each nested tag then becomes a child built by reflection and added
 * to its parent, while intent and extra tags fill the parent's intent and extras. Parser and
 * reflection failures come out as InflateException.
 */
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Builds preferences from a preference XML: a tag names the class (androidx.preference.X for a
 * plain name, else the full class name), built with its (Context, AttributeSet) constructor.
 */
class PreferenceInflater {
    private static final String DEFAULT_PACKAGE = "androidx.preference.";
    private static final String INTENT_TAG_NAME = "intent";
    private static final String EXTRA_TAG_NAME = "extra";

    private final Context mContext;
    private final PreferenceManager mPreferenceManager;

    PreferenceInflater(Context context, PreferenceManager preferenceManager) {
        mContext = context;
        mPreferenceManager = preferenceManager;
    }

    Preference inflate(int resource, PreferenceGroup root) {
        XmlResourceParser parser = mContext.getResources().getXml(resource);
        try {
            return inflate(parser, root);
        } finally {
            parser.close();
        }
    }

    Preference inflate(XmlPullParser parser, PreferenceGroup root) {
        AttributeSet attrs = Xml.asAttributeSet(parser);
        try {
            int type;
            do {
                type = parser.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            PreferenceGroup result;
            if (root != null) {
                result = root;
            } else {
                Preference xmlRoot = createItem(parser.getName(), attrs);
                if (!(xmlRoot instanceof PreferenceGroup)) {
                    throw new InflateException(parser.getPositionDescription() + ": root is no PreferenceGroup");
                }
                result = (PreferenceGroup) xmlRoot;
                result.onAttachedToHierarchy(mPreferenceManager);
            }
            inflateChildren(parser, result, attrs);
            return result;
        } catch (XmlPullParserException | IOException e) {
            InflateException ex = new InflateException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    private Preference createItem(String name, AttributeSet attrs) {
        String className = name.indexOf('.') < 0 ? DEFAULT_PACKAGE + name : name;
        try {
            Class<?> clazz = Class.forName(className, false, mContext.getClassLoader());
            Constructor<?> constructor = clazz.getConstructor(Context.class, AttributeSet.class);
            constructor.setAccessible(true);
            return (Preference) constructor.newInstance(mContext, attrs);
        } catch (ReflectiveOperationException e) {
            InflateException ex = new InflateException(attrs.getPositionDescription() + ": Error inflating class " + className);
            ex.initCause(e);
            throw ex;
        }
    }

    private void inflateChildren(XmlPullParser parser, Preference parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (INTENT_TAG_NAME.equals(name)) {
                parent.setIntent(Intent.parseIntent(mContext.getResources(), (XmlResourceParser) parser, attrs));
            } else if (EXTRA_TAG_NAME.equals(name)) {
                mContext.getResources().parseBundleExtra(EXTRA_TAG_NAME, attrs, parent.getExtras());
                skipCurrentTag(parser);
            } else {
                Preference item = createItem(name, attrs);
                ((PreferenceGroup) parent).addItemFromInflater(item);
                inflateChildren(parser, item, attrs);
            }
        }
    }

    private static void skipCurrentTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int outerDepth = parser.getDepth();
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth));
    }
}
