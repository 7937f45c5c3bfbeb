/*
 * Implements the font hooks for Miui fonts, passing most checks and replacements to TypefaceUtils
 * and TypefaceHelper. The rest work directly: addReplacedFontFamily filters the replacement family
 * against OEM names, getFontsXmlPath picks the first font config file that opens, and the
 * setFamilyName overloads and setFontNameAndStyle write a typeface's family names and style
 * through TypefaceProxy.
 */
package android.graphics;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.graphics.fonts.FontStyle;
import android.text.FontConfig;

import com.miui.base.annotations.MiuiStubHead;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import miui.util.TypefaceHelper;
import miui.util.TypefaceUtils;
import miui.util.font.FontNameUtil;

@MiuiStubHead(manifestName = "android.graphics.FontManagerStub$$")
public class FontManagerStubImpl extends FontManagerStub {
    private static final String TAG = "FontManagerStub";

    @Override
    public boolean isSupportMiuiFont() {
        return TypefaceUtils.checkSupportMiuiFont();
    }

    @Override
    public Typeface checkFont(
        Typeface typeFace,
        float size
    ) {
        return TypefaceUtils.checkFont(typeFace, size);
    }

    @Override
    public Typeface useVarFont(
        Typeface typeface,
        float font_size
    ) {
        return TypefaceUtils.useVarFont(typeface, font_size);
    }

    @Override
    public boolean isMiuiVariationFont(
        Typeface typeFace
    ) {
        return TypefaceUtils.isMiuiVariationFont(typeFace);
    }
    
    @Override
    public Typeface createFallbackFontWithMiuiFamily(
        Typeface.CustomFallbackBuilder builder,
        List<android.graphics.fonts.FontFamily> families,
        String fallbackName,
        FontStyle style
    ) {
        return TypefaceHelper.createFallbackFontWithMiuiFamily(builder, families, fallbackName, style);
    }

    @Override
    public Typeface getReplacedFont(
        Typeface family,
        int weight,
        float ttcIndex
    ) {
        return TypefaceUtils.getReplacedFont(family, weight, ttcIndex);
    }

    @Override
    public Typeface getReplacedFontWithStyle(
        Typeface family,
        int style
    ) {
        return TypefaceUtils.getReplacedFontWithStyle(family, style);
    }

    @Override
    public Typeface getReplacedFontWithWeight(
        Typeface family,
        int weight,
        int style
    ) {
        return TypefaceUtils.getReplacedFontWithWeight(family, weight, style);
    }

    @Override
    @Nullable
    public FontConfig.NamedFamilyList getReplacedFontFamily(
        @NonNull FontConfig.FontFamily fontFamily, 
        @Nullable String scriptSuffix
    ) {
        return TypefaceUtils.getReplacedFontFamily(fontFamily, scriptSuffix);
    }

    @Override
    public void addReplacedFontFamily(
        @NonNull FontConfig.FontFamily fontFamily, 
        @NonNull Map<String, FontConfig.NamedFamilyList> oemNamedFamilies, 
        @NonNull List<FontConfig.NamedFamilyList> result
    ) {
        // Goes through getReplacedFontFamily with no script suffix, so any override of that method
        // changes what is added here.
        var updatedFamily = getReplacedFontFamily(fontFamily, null);
        // A replacement is skipped when it is null or when an OEM family already uses its name, so
        // it does not shadow that OEM family.
        if (updatedFamily != null && !oemNamedFamilies.containsKey(updatedFamily.getName())) {
            result.add(updatedFamily);
        }
    }

    @Override
    public boolean isMiuiWebViewFamily(
        @NonNull FontConfig.FontFamily fontFamily
    ) {
        return TypefaceUtils.isMiuiWebViewFamily(fontFamily);
    }

    @Override
    public String getFontsXmlPath(
        @NonNull String origin
    ) {
        // The original path is tried first; the system_ext file is used only when the original
        // cannot be opened.
        final String[] paths = {origin, "/system_ext/etc/miui_font_fallback.xml"};
        for (final var p: paths) {
            try {
                // Opening the file only checks that it can be read; the stream is closed at once,
                // and any failure moves on to the next path.
                final InputStream fos = new FileInputStream(p);
                fos.close();
                return p;
            } catch (Exception e) {
                continue;
            }
        }

        // Reached when neither file opens; the caller gets its own path back.
        return origin;
    }

    @Override
    public void setFontNameAndStyle(
        Typeface out,
        Typeface replace
    ) {
        if (replace != null) {
            // Copies the replacement's family-name array onto out; the cast expects familyName to
            // hold a String[].
            setFamilyName(out, (String[]) TypefaceProxy.familyName.get(replace));
            // Style is copied only to Miui variation fonts; other typefaces keep their own style.
            if (isMiuiVariationFont(out)) {
                TypefaceProxy.mStyle.set(out, TypefaceProxy.mStyle.get(replace));
            }
        }
    }

    @Override
    public Typeface setFamilyNameCreateWeightStyle(
        Typeface typeface
    ) {
        return setFamilyName(typeface, FontNameUtil.getWeightStyleNames(typeface));
    }

    @Override
    public Typeface setFamilyNameCreateWithVariation(
        Typeface typeface
    ) {
        return setFamilyName(typeface, FontNameUtil.VARIATION_FONT_NAMES);
    }

    @Override
    public Typeface setFamilyNameCreateFromFamily(
        Typeface typeface
    ) {
        return setFamilyName(typeface, FontNameUtil.CREATE_FROM_FAMILIES);
    }

    @Override
    public Typeface setFamilyName(
        Typeface typeface,
        String name
    ) {
        // Wraps the single name in a one-element array so that both overloads store the same form.
        return setFamilyName(typeface, new String[] {name});
    }

    @Override
    public Typeface setFamilyName(
        Typeface typeface,
        String[] names
    ) {
        // Overwrites any names already stored and returns the same object.
        TypefaceProxy.familyName.set(typeface, names);
        return typeface;
    }
}
