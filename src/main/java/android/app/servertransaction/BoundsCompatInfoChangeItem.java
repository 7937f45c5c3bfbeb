/*
 * Carries a bounds compat state, bounds and scale to the client as a pooled, parcelable
 * transaction item. Items come from obtain, which reuses a pooled instance when one exists. The
 * client handler is invoked during preExecute while execute does nothing, and recycle clears the
 * fields before returning the item to the pool.
 */
package android.app.servertransaction;

import android.annotation.NonNull;
import android.app.ClientTransactionHandler;
import android.graphics.Rect;
import android.os.Parcel;

import java.util.Objects;

/**
 * Delivers the bounds compat state, bounds and scale to the client.
 */
public class BoundsCompatInfoChangeItem extends ClientTransactionItem {
    private int mState;
    private Rect mBounds;
    private float mScale = 1.0f;

    private BoundsCompatInfoChangeItem() {}

    private BoundsCompatInfoChangeItem(Parcel in) {
        mState = in.readInt();
        mBounds = in.readTypedObject(Rect.CREATOR);
        mScale = in.readFloat();
    }

    /**
     * The bounds Rect is stored as the same reference the caller passed, so later changes to it by
     * the caller show through the item.
     */
    public static BoundsCompatInfoChangeItem obtain(int state, Rect bounds, float scale) {
        BoundsCompatInfoChangeItem activityStubConfig = ObjectPool.obtain(
                BoundsCompatInfoChangeItem.class);
        if (activityStubConfig == null) {
            activityStubConfig = new BoundsCompatInfoChangeItem();
        }
        activityStubConfig.mState = state;
        activityStubConfig.mBounds = bounds;
        activityStubConfig.mScale = scale;

        return activityStubConfig;
    }

    @Override
    public void execute(ClientTransactionHandler client, PendingTransactionActions pendingActions) {
    }

    @Override
    public void preExecute(ClientTransactionHandler client) {
        // The state, bounds and scale reach the client here, before the transaction's execute
        // stage.
        client.handleBoundsCompatInfoChanged(mState, mBounds, mScale);
    }

    @Override
    public void recycle() {
        // Fields go back to their constructor defaults so a pooled item carries nothing over to
        // its next obtain.
        mState = 0;
        mBounds = null;
        mScale = 1.0f;
        ObjectPool.recycle(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final BoundsCompatInfoChangeItem other = (BoundsCompatInfoChangeItem) o;
        // Scale is compared with ==, so two items whose scale is NaN are not equal.
        return mState == other.mState
                && Objects.equals(mBounds, other.mBounds)
                && mScale  == other.mScale;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + mState;
        result = 31 * result + Objects.hashCode(mBounds);
        result = 31 * result + (int) mScale;
        return result;
    }

    @Override
    public String toString() {
        // The state is shown in hex; for example, 9 prints as 0x9.
        String hexState = "0x" + Integer.toHexString(mState);
        return "BoundsCompatInfoChangeItemStub{" + "mState=" + hexState + ",mBounds=" + mBounds +
                ",mScale=" + mScale + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: int state, then a nullable typed
        // Rect, then the float scale.
        dest.writeInt(mState);
        dest.writeTypedObject(mBounds, flags);
        dest.writeFloat(mScale);
    }

    /** Read from Parcel. */
    @NonNull
    public static final Creator<BoundsCompatInfoChangeItem> CREATOR =
            new Creator<BoundsCompatInfoChangeItem>() {
                @Override
                public BoundsCompatInfoChangeItem createFromParcel(Parcel in) {
                    // Each parcel read builds a new item rather than taking one from the pool.
                    return new BoundsCompatInfoChangeItem(in);
                }

                @Override
                public BoundsCompatInfoChangeItem[] newArray(int size) {
                    return new BoundsCompatInfoChangeItem[size];
                }
            };

}
