/*
 * Backs a fixed number of folder preview slots with icons that are loaded asynchronously. refresh
 * cancels any earlier load, builds drawables for the given shortcuts on the computation scheduler,
 * then sets their bounds and color filters on the main thread. It then replaces the stored
 * drawable and shortcut pairs and redraws. The item count never changes; slots past the loaded
 * icons or past the show limit bind a shared transparent drawable and no shortcut. PreviewIconView
 * draws progress shortcuts itself, scaling their bitmap into the padded area.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.common.IconSizeProvider;
import com.miui.home.launcher.common.LauncherIconSizeProvider;
import com.miui.home.launcher.progress.ApplicationProgressProcessor;
import com.miui.home.launcher.progress.ProgressShortcutInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class FolderPreviewIconAdapter extends RecyclerView.Adapter<FolderPreviewIconAdapter.IconHolder> {
    /**
     * One shared instance, set on every empty slot by onBindViewHolder.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(240);
    private final int mItemIconHeight;
    private final int mItemIconWidth;
    /**
     * Fixed slot count returned by getItemCount, independent of how many icons loaded.
     */
    private int mIconCount;
    private com.miui.home.model.api.IIconCache mIconCache;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private Disposable mDisposable;
    /**
     * Replaced only inside the main-thread subscriber callbacks of refresh, so onBindViewHolder
     * reads it on the same thread.
     */
    private ArrayList<PreviewIconInfo> mPreviewIconInfo;
    /**
     * Caps how many loaded icons are visible; starts at mIconCount, and resetShowNum puts it back
     * there.
     */
    private int mShowNum;

    public FolderPreviewIconAdapter(Context context, int count, int itemIconWidth, int itemIconHeight) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mPreviewIconInfo = new ArrayList<>();
        mIconCache = Application.getLauncherApplication().getIconCache();
        mIconCount = count;
        mShowNum = mIconCount;
        mItemIconWidth = itemIconWidth;
        mItemIconHeight = itemIconHeight;
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new IconHolder(mLayoutInflater.inflate(R.layout.folder_preview_icon_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(IconHolder iconHolder, int positon) {
        // For example with 4 slots, 3 loaded icons and mShowNum 2, positions 0 and 1 show icons
        // while 2 and 3 get the empty drawable. mBuddyInfo is cleared because holders are reused
        // and onDraw checks it.
        if (positon >= Math.min(mPreviewIconInfo.size(), mShowNum)) {
            iconHolder.v.setImageDrawable(TRANSPARENT_DRAWABLE);
            iconHolder.v.mBuddyInfo = null;
            return;
        }
        Drawable drawable = mPreviewIconInfo.get(positon).drawable;
        iconHolder.v.setImageDrawable(drawable);
        iconHolder.v.mBuddyInfo = mPreviewIconInfo.get(positon).shortcutInfo;
    }

    public void refresh(final ArrayList<ShortcutInfo> previewIconInfo) {
        // Cancels the previous chain first, so an older, slower load cannot overwrite a newer one.
        dispose();
        mDisposable = Observable.just(previewIconInfo).map(new Function<ArrayList<ShortcutInfo>, ArrayList<Drawable>>() {
            @Override
            public ArrayList<Drawable> apply(ArrayList<ShortcutInfo> shortcutInfos) throws Exception {
                ArrayList<Drawable> drawables = new ArrayList<>();
                for (int i = 0; i < shortcutInfos.size(); i++) {
                    Drawable drawable = shortcutInfos.get(i).getIconDrawable(mContext, mIconCache, null);
                    // newDrawable gives this slot its own Drawable instance, so the setBounds call
                    // later changes this copy's bounds and not the cached one's.
                    if (drawable != null && drawable.getConstantState() != null) {
                        drawable = drawable.getConstantState().newDrawable();
                    }
                    if (drawable != null) {
                        drawables.add(drawable);
                    } else {
                        // Shortcuts without an icon are removed from the caller's list in place,
                        // keeping index i of drawables matched to index i of previewIconInfo for
                        // the later steps. i-- re-checks the element that shifted into slot i; for
                        // [a, b, c] with b failing, c is checked next at index 1.
                        shortcutInfos.remove(i);
                        i--;
                    }
                }
                return drawables;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).map(new Function<ArrayList<Drawable>, ArrayList<Drawable>>() {
            @Override
            public ArrayList<Drawable> apply(ArrayList<Drawable> drawables) throws Exception {
                ArrayList<Drawable> output = new ArrayList<>();
                for (int i = 0; i < drawables.size(); i++) {
                    Drawable drawable = drawables.get(i);
                    // Each icon is sized to the item dimensions, and its color filter comes from
                    // the shortcut at the same index, which relies on the removals above.
                    drawable.setBounds(new Rect(0, 0, mItemIconWidth, mItemIconHeight));
                    drawable.setColorFilter(previewIconInfo.get(i).getColorFilter());
                    output.add(drawable);
                }
                return output;
            }
        }).subscribe(new Consumer<ArrayList<Drawable>>() {
            @Override
            public void accept(ArrayList<Drawable> drawables) throws Exception {
                mPreviewIconInfo.clear();
                // Bounded by both sizes so a length mismatch cannot index past either list.
                for (int i = 0; i < drawables.size() && i < previewIconInfo.size(); i++) {
                    mPreviewIconInfo.add(new PreviewIconInfo(drawables.get(i), previewIconInfo.get(i)));
                }
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On any failure, all previews are dropped and every slot binds the empty
                // drawable.
                mPreviewIconInfo.clear();
                notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        return mIconCount;
    }

    /**
     * Safe to call repeatedly or before any refresh; once disposed, a pending load's callbacks do
     * not run and the current previews stay.
     */
    public void dispose() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * 0 or less hides every icon; values above the slot count change nothing, since
     * onBindViewHolder also limits by loaded size.
     */
    public void setShowNum(int mShowNum) {
        this.mShowNum = mShowNum;
    }

    public void resetShowNum() {
        this.mShowNum = mIconCount;
    }

    static class PreviewIconView extends ImageView {
        public ShortcutInfo mBuddyInfo;
        private Context mContext;
        private IconSizeProvider mIconSizeProvider;

        public PreviewIconView(Context context) {
            this(context, null);
        }

        public PreviewIconView(Context context, AttributeSet attributeSet) {
            this(context, attributeSet, 0);
        }

        public PreviewIconView(Context context, AttributeSet attributeSet, int defStyle) {
            super(context, attributeSet, defStyle);
            mContext = context;
            mIconSizeProvider = LauncherIconSizeProvider.getInstance();
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only progress shortcuts with a bitmap are drawn here; all other cases draw the
            // drawable set by onBindViewHolder.
            if (mBuddyInfo != null && mBuddyInfo instanceof ProgressShortcutInfo) {
                Bitmap bitmap = mBuddyInfo.getIconBitmap();
                if (bitmap != null) {
                    canvas.save();
                    float padding = DeviceConfig.isNewIcons() ? DeviceConfig.getIconImageViewPadding(mContext.getResources(), getMeasuredWidth()) : 0f;
                    // Padding is applied on both sides, for example width 100 with padding 10
                    // scales the bitmap into 80.
                    float totalPadding = padding * 2;
                    // Translating before scaling places the scaled bitmap's top-left corner at the
                    // padding offset instead of at the view's origin.
                    canvas.translate(padding, padding);
                    canvas.scale((getWidth() - totalPadding) / bitmap.getWidth(), (getHeight() - totalPadding) / bitmap.getHeight());
                    // The progress percent is passed with the bitmap so the helper can draw the
                    // icon in its progress state.
                    ApplicationProgressProcessor.drawProgressIcon(mContext, canvas, mBuddyInfo.getIconBitmap(),
                            ((ProgressShortcutInfo) mBuddyInfo).mProgressPercent);
                    // Restoring undoes the translate and scale so later drawing on this canvas is
                    // unaffected.
                    canvas.restore();
                } else {
                    super.onDraw(canvas);
                }
            } else {
                super.onDraw(canvas);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed for both dimensions, so height is measured like width and
            // the incoming height spec is ignored.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            int iconPadding = 0;
            if (DeviceConfig.isNewIcons()) {
                // The icon padding depends on the measured width, which is why it is computed
                // after super.onMeasure.
                iconPadding = DeviceConfig.getIconImageViewPadding(mContext.getResources(), getMeasuredWidth());
            }
            setItemPadding(iconPadding);
        }

        private void setItemPadding(int padding) {
            int itemPadding = mIconSizeProvider.getFolderPreviewItemPadding() + padding;
            // The same total, folder preview item padding plus icon padding, is applied on all
            // four sides.
            setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        }
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        PreviewIconView v;

        public IconHolder(View itemView) {
            super(itemView);
            // The layout's item_view must be a PreviewIconView for this assignment to work.
            v = itemView.findViewById(R.id.item_view);
        }
    }

    /**
     * Pairs each drawable with its shortcut so one bind sets both the image and mBuddyInfo.
     */
    static class PreviewIconInfo {
        Drawable drawable;
        ShortcutInfo shortcutInfo;

        PreviewIconInfo(Drawable drawable, ShortcutInfo shortcutInfo) {
            this.drawable = drawable;
            this.shortcutInfo = shortcutInfo;
        }
    }
}
