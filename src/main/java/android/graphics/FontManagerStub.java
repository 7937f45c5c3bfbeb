/*
 * Provides default font hooks that leave fonts as they are: each returns the given typeface,
 * family or path, or false or null, and the void hooks do nothing. The static block registers the
 * class with MiuiStubRegistry before sInstance is looked up, so get() hands out the implementation
 * supplied through the manifest named in @MiuiStubHead.
 */
package android.graphics;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.graphics.fonts.FontStyle;
import android.graphics.fonts.FontVariationAxis;
import android.text.FontConfig;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.MiuiStubUtil;
import com.miui.base.annotations.MiuiStubHead;

import java.util.List;
import java.util.Map;

@MiuiStubHead(manifestName = "android.graphics.FontManagerStub$$")
public class FontManagerStub {
    static {
        // This must run before the sInstance initializer below, because static initializers run in
        // textual order and the lookup needs the registry to be set up.
        MiuiStubRegistry.init(FontManagerStub.class);
    }
    private static final FontManagerStub sInstance = MiuiStubUtil.getInstance(FontManagerStub.class);

    /**
     * Callers go through this shared instance so that an overriding implementation, not these
     * defaults, handles each hook.
     */
    public static FontManagerStub get() {
        return sInstance;
    }

    public boolean isSupportMiuiFont() {
        return false;
    }

    public Typeface checkFont(
        Typeface typeFace,
        float size
    ) {
        return typeFace;
    }

    public Typeface useVarFont(
        Typeface typeface,
        float font_size
    ) {
        return typeface;
    }

    public boolean isMiuiVariationFont(
        Typeface typeFace
    ) {
        return false;
    }

    public Typeface createFallbackFontWithMiuiFamily(
        Typeface.CustomFallbackBuilder builder,
        List<android.graphics.fonts.FontFamily> families,
        String fallbackName,
        FontStyle style
    ) {
        return null;
    }

    public Typeface getReplacedFont(
        Typeface family,
        int weight,
        float ttcIndex
    ) {
        return family;
    }

    public Typeface getReplacedFontWithStyle(
        Typeface family,
        int style
    ) {
        return family;
    }

    public Typeface getReplacedFontWithWeight(
        Typeface family,
        int weight,
        int style
    ) {
        return family;
    }


    public void onCreateWithVariation(
        @Nullable Typeface family,
        @NonNull Typeface typeface,
        @NonNull List<FontVariationAxis> varSettings
    ) {
    }

    @Nullable
    public android.text.FontConfig.NamedFamilyList getReplacedFontFamily(
        @NonNull android.text.FontConfig.FontFamily fontFamily, 
        @Nullable String scriptSuffix
    ) {
        // Null means no replacement family; FontManagerStubImpl.addReplacedFontFamily then adds
        // nothing to its result.
        return null;
    }

    /**
     * Adds nothing by default, so the result list stays as the caller built it.
     */
    public void addReplacedFontFamily(
        @NonNull android.text.FontConfig.FontFamily fontFamily, 
        @NonNull Map<String, FontConfig.NamedFamilyList> oemNamedFamilies, 
        @NonNull List<FontConfig.NamedFamilyList> result
    ) {
    }

    public boolean isMiuiWebViewFamily(
        @NonNull android.text.FontConfig.FontFamily fontFamily
    ) {
        return false;
    }
    /**
     * Returns the given path unchanged by default.
     */
    public String getFontsXmlPath(
        @NonNull String origin
    ) {
        return origin;
    }

    public void setFontNameAndStyle(
        Typeface out,
        Typeface replace
    ) {
    }

    public Typeface setFamilyNameCreateWeightStyle(
        Typeface typeface
    ) {
        return typeface;
    }

    public Typeface setFamilyNameCreateWithVariation(
        Typeface typeface
    ) {
        return typeface;
    }

    public Typeface setFamilyNameCreateFromFamily(
        Typeface typeface
    ) {
        return typeface;
    }

    /**
     * Both setFamilyName overloads return the typeface they were given; FontManagerStubImpl also
     * stores the names on it.
     */
    public Typeface setFamilyName(
        Typeface typeface,
        String name
    ) {
        return typeface;
    }

    public Typeface setFamilyName(
        Typeface typeface,
        String[] name
    ) {
        return typeface;
    }
}
