/*
 * Routes a Paint's typeface through the Miui font hooks: setTypeface records the caller's choice
 * and applies a variable font sized to the paint's text size, and getTypeface reports that choice
 * back. The native handle and the Java field are updated together through PaintProxy.
 */
package android.graphics;

import miui.util.font.FontSettings;

public class MutablePaintStubImpl extends MutablePaintStub {

    public void useMiuiVarFont(Paint paint, Typeface typeFace) {
        if (FontManagerStub.get().isSupportMiuiFont()) {
            Typeface typeface = FontManagerStub.get().useVarFont(typeFace, paint.getTextSize());
            // With the new font mode, the native call is skipped when the chosen typeface is
            // already set; a null typeface is passed to native code as 0.
            if (!FontSettings.newHyperFont() || (typeface != PaintProxy.mTypeface.get(paint))) {
                PaintProxy.nSetTypeface.invoke(paint, PaintProxy.mNativePaint.get(paint), typeface == null ? 0 : typeface.native_instance);
                PaintProxy.mTypeface.set(paint, typeface);
            }    
        }
    }

    public Typeface getTypeface(Paint paint) {
        if (FontSettings.newHyperFont()) {
            useMiuiVarFont(paint, (Typeface) PaintProxy.mTypeface.get(paint));
            // Returns the typeface last passed to setTypeface, not the variable font actually
            // applied to the paint.
            return mShowTypeface;
        } else {
            Typeface typeface = (Typeface) PaintProxy.mTypeface.get(paint);
            if (mShowTypeface == null && FontManagerStub.get().isSupportMiuiFont()) {
                // With Miui fonts on and no typeface chosen by the caller, a paint that has none
                // yet gets one through setTypeface(null), and null is still returned.
                if (typeface == null) {
                    setTypeface(paint, null);
                }
                return null;
            } else {
                return typeface;
            }
        }
    }

    public Typeface setTypeface(Paint paint, Typeface typeFace) {
        mShowTypeface = typeFace;
        useMiuiVarFont(paint, typeFace);
        return typeFace;
    }
    
    public void checkMiuiFont(Paint paint, Typeface typeFace) {
        if (FontManagerStub.get().isSupportMiuiFont()) {
            Typeface font = FontManagerStub.get().checkFont(typeFace, paint.getTextSize());
            // Only a non-null font that differs from the given one is applied.
            if (font != null && typeFace != font) {
                PaintProxy.nSetTypeface.invoke(paint, PaintProxy.mNativePaint.get(paint), font.native_instance);
                PaintProxy.mTypeface.set(paint, font);
            }
        }
    }

}
