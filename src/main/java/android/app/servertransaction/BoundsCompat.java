/*
 * Sizes and places a letterbox-style rectangle for an app that runs with a fixed aspect ratio, and
 * rewrites DisplayInfo so the app sees that rectangle as its display. computeCompatBounds picks a
 * width and height from the aspect ratio, the display's long and short sides and the parent and
 * requested orientations. It divides them by the scale and hands them to positionCompatBounds,
 * which places them on the display by gravity. Several branches change when the device reports
 * itself as a flip, or as a folded flip, and both are queried from MiuiAppSizeCompatModeStub on
 * each call. One shared instance is handed out by getInstance.
 */
package android.app.servertransaction;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.util.Slog;
import android.view.DisplayInfo;
import android.view.Gravity;
import android.view.Surface;

import com.miui.base.annotations.MiuiStubHead;

/**
 * Concrete implementation behind BoundsCompatStub; the annotation names the manifest class that
 * registers its provider.
 */
@MiuiStubHead(manifestName = "android.app.servertransaction.BoundsCompatStub$$")
public class BoundsCompat extends BoundsCompatStub {

    public static final String TAG = "BoundsCompat";
    /**
     * Lazily created shared instance, volatile so a thread that reads it outside the lock sees a
     * fully built object.
     */
    private static volatile BoundsCompat sSingleInstance = null;
    private static final Object M_LOCK = new Object();
    public static BoundsCompat getInstance() {
        // Check sSingleInstance != null first to prevent unnecessary lock.
        if (sSingleInstance == null) {
            synchronized (M_LOCK) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (sSingleInstance == null) {
                    sSingleInstance = new BoundsCompat();
                }
            }
        }
        return sSingleInstance;
    }

    @Override
    public boolean isBoundsCompatEnabled(int bndsCompatFlags) {
        // True when any of bits 0 to 3 is set, since BOUNDS_COMPAT_ENABLED covers all four.
        return (bndsCompatFlags & BOUNDS_COMPAT_ENABLED) != 0;
    }

    @Override
    public boolean isFixedAspectRatioModeEnabled(int bndsCompatFlags) {
        // Only bit 3 marks fixed aspect ratio mode; for example flags 0x8 or 0x9 return true and
        // 0x7 returns false.
        return (bndsCompatFlags & (1 << 3)) != 0;
    }

    @Override
    public boolean needsCompatBounds(int bndsCompatFlags) {
        // Compat bounds are needed exactly when fixed aspect ratio mode is on; the other enable
        // bits alone do not require them.
        return isFixedAspectRatioModeEnabled(bndsCompatFlags);
    }

    @Override
    public void adaptDisplayInfo(DisplayInfo info, Configuration config, String packageName) {
        // The full window bounds become the logical size and the app bounds become the app size.
        adaptDisplayInfo(info, config.windowConfiguration.getBounds(),
                config.windowConfiguration.getAppBounds(), packageName);
    }

    @Override
    public void adaptDisplayInfo(DisplayInfo info, Rect bounds, String packageName) {
        // With only one rectangle, the logical and app sizes are both taken from it.
        adaptDisplayInfo(info, bounds, bounds, packageName);
    }

    /**
     * Adapt display info for compat fixed bounds.
     */
    @Override
    public void adaptDisplayInfo(DisplayInfo info, Rect bounds, Rect appBounds, String packageName) {
        info.logicalWidth = bounds.width();
        info.logicalHeight = bounds.height();

        info.appWidth = appBounds.width();
        info.appHeight = appBounds.height();

        // Rotation is rewritten unless the device is a flip and the package is marked to keep its
        // rotation; both conditions must hold to skip it.
        if (!MiuiAppSizeCompatModeStub.get().isFlip()
                || !MiuiAppSizeCompatModeStub.get().notUpdateInfoRotation(packageName)) {
            // Rotation follows the shape of the app size: 1080x1920 gives ROTATION_0, 1920x1080
            // gives ROTATION_90, and a square counts as ROTATION_0.
            info.rotation = (info.appWidth <= info.appHeight) ? Surface.ROTATION_0 : Surface.ROTATION_90;
        }
    }

    /**
     * Computes sandboxed bounds for the given aspect ratio and bounds.
     *
     * Use parent configuration which is full display configuration.
     */
    public Rect computeCompatBounds(float aspectRatio,
            Configuration parentConfiguration, int requestOrientation,
            int gravity, float scale) {
        // The parent's full window bounds serve as the display size, and the parent's orientation
        // is passed on with them.
        final Rect parentBounds =
                parentConfiguration.windowConfiguration.getBounds();
        final Point displaySize =
                new Point(parentBounds.width(), parentBounds.height());
        return computeCompatBounds(aspectRatio, displaySize, gravity,
                parentConfiguration.orientation, requestOrientation, scale);
    }

    public Rect computeCompatBounds(float aspectRatio, Point displaySize,
                                           int gravity, int parentOrientation, int requestOrientation,
                                           float scale) {
        // A non-positive ratio or an empty display yields an empty Rect, which also keeps the
        // divisions below from dividing by zero.
        if (aspectRatio <= 0 || displaySize.x <= 0 || displaySize.y <= 0) {
            return new Rect();
        }

        int width = displaySize.x;
        int height = displaySize.y;

        int compatWidth;
        int compatHeight;

        // Ratios are handled as long side over short side, so 0.5 and 2 give the same result.
        if (aspectRatio < 1.0f) {
            aspectRatio = 1.0f / aspectRatio;
        }

        final int longSide = Math.max(width, height);
        final int shortSide = Math.min(width, height);
        // Example: a 1080x2400 display gives a container ratio of about 2.22.
        final float containerAspectRatio = (float) longSide / shortSide;
        // On a non-flip device, a portrait request inside a differently oriented parent keeps the
        // short side as the height and narrows the width. For example, a 2400x1080 landscape
        // parent with ratio 16/9 gives height 1080 and width 1080 / 1.778 + 0.5 = 608.
        if (!MiuiAppSizeCompatModeStub.get().isFlip() && parentOrientation != requestOrientation
                && requestOrientation == Configuration.ORIENTATION_PORTRAIT) {
            compatHeight = shortSide;
            compatWidth = (int) ((compatHeight / aspectRatio) + 0.5f);
        } else if (!MiuiAppSizeCompatModeStub.get().isFlip()
                && parentOrientation != requestOrientation
                && requestOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // For a landscape request in a differently oriented parent, a folded flip keeps the
            // short side as the height and uses the narrowed side as the width. Otherwise the
            // short side becomes the width and the narrowed side becomes the height.
            compatHeight = shortSide;
            int t = (int) ((shortSide / aspectRatio) + 0.5f);
            if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                compatWidth = t;
            } else {
                compatWidth = compatHeight;
                compatHeight = t;
            }
        } else if (!MiuiAppSizeCompatModeStub.get().isFlip()
                && parentOrientation == Configuration.ORIENTATION_LANDSCAPE
                && requestOrientation == Configuration.ORIENTATION_UNDEFINED) {
            // A landscape parent with no requested orientation is treated like the portrait
            // request: the full short side is the height and the width comes from the ratio.
            compatHeight = shortSide;
            compatWidth = (int) ((compatHeight / aspectRatio) + 0.5f);
        } else if (aspectRatio > containerAspectRatio) {
            compatHeight = (int) ((longSide / aspectRatio) + 0.5f);
            if (width < height) { // portrait
                compatWidth = compatHeight;
                compatHeight = longSide;
            } else {
                compatWidth = longSide;
            }
        } else {
            // When the ratio is no wider than the display, the short side is kept and the long
            // dimension grows to shortSide * ratio; for example 1080x2400 with 16/9 gives 1080
            // wide by 1920 high.
            compatHeight = (int) ((shortSide * aspectRatio) + 0.5f);
            if (width < height) { // portrait
                compatWidth = shortSide;
            } else {
                compatWidth = compatHeight;
                compatHeight = shortSide;
            }
        }

        // Sizes are divided by the scale and rounded, so at scale 2 a 1080x1920 result becomes
        // 540x960. A scale of 0 makes the float division infinite, and the int cast clamps it to
        // Integer.MAX_VALUE.
        int _compatWidth = (int) (compatWidth / scale + 0.5);
        int _compatHeight = (int) (compatHeight / scale + 0.5);

        // Logging is gated by a switch that is read on each call.
        if (MiuiAppSizeCompatModeStub.get().isMiuiCompatLogSwitch()) {
            Slog.d(TAG, "computeCompatBounds compatWidth= " +
                    _compatWidth + ",compatHeight= " +
                    _compatHeight + ",parentOrientation=" + parentOrientation
                    + ",requestOrientation=" + requestOrientation
                    + ",gravity=" + gravity + ",scale=" + scale + ",displaySize="
                    + displaySize);
        }
        // The display size is passed unchanged so placement is measured against the full display.
        return positionCompatBounds(new Point(_compatWidth, _compatHeight), displaySize,
                gravity, scale);
    }

    /**
     * Places a rectangle of compactSize on a display of displaySize, first horizontally and then
     * vertically, each from the matching gravity bits. Offsets from the far or centre position
     * multiply the size back by scale.
     */
    private Rect positionCompatBounds(Point compactSize, Point displaySize,
            int gravity, float scale) {
        final Rect compactBounds = new Rect();
        // Masking keeps only the horizontal bits; anything that is not left or right falls through
        // to centering.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
            case Gravity.START:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compactBounds.left = 0;
                    compactBounds.right = compactSize.x;
                } else {
                    compactBounds.left = 0;
                    compactBounds.right = (int) (compactSize.x * scale + 0.5);
                }
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compactBounds.left = displaySize.x - (int) (compactSize.x * scale + 0.5);
                    compactBounds.right = compactBounds.left + compactSize.x;
                } else {
                    compactBounds.left = displaySize.x - (int) (compactSize.x * scale + 0.5);
                    compactBounds.right = displaySize.x;
                }
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    // On a folded flip the left edge takes the whole leftover width instead of
                    // half of it.
                    compactBounds.left = (int) (displaySize.x - compactSize.x * scale);
                } else {
                    // Example: display width 1080, size 540 and scale 2 give (1080 - 1080) * 0.5 =
                    // 0, so the scaled content spans the whole width.
                    compactBounds.left =
                            (int) ((displaySize.x - compactSize.x * scale) * 0.5f);
                }
                compactBounds.right = compactBounds.left + compactSize.x;
                break;
        }

        // Vertical placement mirrors the horizontal one: TOP and BOTTOM are pinned, and anything
        // else is centered.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compactBounds.top = 0;
                    compactBounds.bottom = compactSize.y;
                } else {
                    compactBounds.top = 0;
                    compactBounds.bottom = (int) (compactSize.y * scale + 0.5);
                }
                break;
            case Gravity.BOTTOM:
                compactBounds.top = displaySize.y - (int) (compactSize.y * scale + 0.5);
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compactBounds.bottom = compactBounds.top + compactSize.y;
                } else {
                    compactBounds.bottom = displaySize.y;
                }
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                if (MiuiAppSizeCompatModeStub.get().isFlipFolded()) {
                    compactBounds.top = (int) (displaySize.y - compactSize.y * scale);
                } else {
                    // Example: a 1920-high result on a 2400-high display at scale 1 gives top
                    // (2400 - 1920) * 0.5 = 240 and bottom 240 + 1920 = 2160.
                    compactBounds.top = (int) ((displaySize.y - compactSize.y * scale) * 0.5f);
                }
                compactBounds.bottom = compactBounds.top + compactSize.y;
                break;
        }
        return compactBounds;
    }

}
