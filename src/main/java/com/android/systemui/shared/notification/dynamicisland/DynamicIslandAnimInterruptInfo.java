/*
 * Packs a snapshot of an interrupted window animation into a parcel so another process can rebuild
 * it field for field. The public constructor fills all eighteen final fields. writeToParcel writes
 * them in declaration order, and the parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two methods must change together. The state values come first
 * (center, size, ratio, corner ratio, alpha), then the two leashes, then one velocity for each
 * state value, in the same order as the states.
 */
package com.android.systemui.shared.notification.dynamicisland;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceControl;

/**
 * Where an app window's open animation stood when the dynamic island interrupted it: the window's
 * center, size, scale ratio, corner ratio and alpha with their velocities, and the leashes, sent
 * to the system UI so it carries the motion on.
 */
public class DynamicIslandAnimInterruptInfo implements Parcelable {
    public final String packageName;
    /**
     * Sent as a typed object, so a null rect survives the round trip as null.
     */
    public final Rect startBounds;
    public final float centerX;
    public final float centerY;
    public final float width;
    public final float height;
    public final float ratio;
    public final float radiusRatio;
    public final float alpha;
    /**
     * Both leashes travel as typed objects, so either may be null on both sides.
     */
    public final SurfaceControl appLeash;
    public final SurfaceControl iconLeash;
    public final float centerXVelocity;
    public final float centerYVelocity;
    public final float widthVelocity;
    public final float heightVelocity;
    public final float ratioVelocity;
    public final float radiusRatioVelocity;
    public final float alphaVelocity;

    public DynamicIslandAnimInterruptInfo(String packageName, Rect startBounds, float centerX, float centerY,
            float width, float height, float ratio, float radiusRatio, float alpha, SurfaceControl appLeash,
            SurfaceControl iconLeash, float centerXVelocity, float centerYVelocity, float widthVelocity,
            float heightVelocity, float ratioVelocity, float radiusRatioVelocity, float alphaVelocity) {
        this.packageName = packageName;
        this.startBounds = startBounds;
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.ratio = ratio;
        this.radiusRatio = radiusRatio;
        this.alpha = alpha;
        this.appLeash = appLeash;
        this.iconLeash = iconLeash;
        this.centerXVelocity = centerXVelocity;
        this.centerYVelocity = centerYVelocity;
        this.widthVelocity = widthVelocity;
        this.heightVelocity = heightVelocity;
        this.ratioVelocity = ratioVelocity;
        this.radiusRatioVelocity = radiusRatioVelocity;
        this.alphaVelocity = alphaVelocity;
    }

    /**
     * A parcel carries no field names, only values in sequence. If this read order or a read type
     * differs from writeToParcel, every later field would take the wrong bytes and come back with
     * a wrong value.
     */
    protected DynamicIslandAnimInterruptInfo(Parcel in) {
        // readString gives back null when writeString was given null, so packageName may be null
        // here.
        packageName = in.readString();
        startBounds = in.readTypedObject(Rect.CREATOR);
        centerX = in.readFloat();
        centerY = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        ratio = in.readFloat();
        radiusRatio = in.readFloat();
        alpha = in.readFloat();
        // The leashes sit between alpha and the first velocity. Their position must match the
        // writes exactly.
        appLeash = in.readTypedObject(SurfaceControl.CREATOR);
        iconLeash = in.readTypedObject(SurfaceControl.CREATOR);
        centerXVelocity = in.readFloat();
        centerYVelocity = in.readFloat();
        widthVelocity = in.readFloat();
        heightVelocity = in.readFloat();
        ratioVelocity = in.readFloat();
        radiusRatioVelocity = in.readFloat();
        alphaVelocity = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeTypedObject(startBounds, flags);
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeFloat(ratio);
        dest.writeFloat(radiusRatio);
        dest.writeFloat(alpha);
        // This keeps the same slot as the reads: after the seven state values and before the seven
        // velocities.
        dest.writeTypedObject(appLeash, flags);
        dest.writeTypedObject(iconLeash, flags);
        dest.writeFloat(centerXVelocity);
        dest.writeFloat(centerYVelocity);
        dest.writeFloat(widthVelocity);
        dest.writeFloat(heightVelocity);
        dest.writeFloat(ratioVelocity);
        dest.writeFloat(radiusRatioVelocity);
        dest.writeFloat(alphaVelocity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicIslandAnimInterruptInfo> CREATOR = new Creator<DynamicIslandAnimInterruptInfo>() {
        @Override
        public DynamicIslandAnimInterruptInfo createFromParcel(Parcel in) {
            return new DynamicIslandAnimInterruptInfo(in);
        }

        @Override
        public DynamicIslandAnimInterruptInfo[] newArray(int size) {
            return new DynamicIslandAnimInterruptInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only the package, center, size, ratio and alpha are logged, for example
        // DynamicIslandAnimInterruptInfo{app center=(540.0,1200.0) size=1080.0x2400.0 ratio=1.0
        // alpha=1.0}. Bounds, leashes and velocities are left out.
        return "DynamicIslandAnimInterruptInfo{" + packageName + " center=(" + centerX + "," + centerY
                + ") size=" + width + "x" + height + " ratio=" + ratio + " alpha=" + alpha + "}";
    }
}
