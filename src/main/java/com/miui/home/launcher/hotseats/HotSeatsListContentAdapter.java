/*
 * Adapts the entries of a HotSeatsList into RecyclerView cells. Each cell is a
 * FlexboxItemContainer wrapping one content view, and the entry's integer view type chooses that
 * view. onCreateViewHolder builds the content for a type and wires its clicks, and
 * onBindViewHolder casts the entry's itemInfo to the model class for that type and binds it.
 * Folder icons are registered as drag drop targets only while their views are attached to the
 * window. The adapter keeps no item data of its own: it reads the item count, the items and the
 * item being dragged from the HotSeatsList on every call.
 */
package com.miui.home.launcher.hotseats;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.miui.home.app.R;
import com.miui.home.common.ResourceLayoutEntry;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.folder.api.IFolderTools;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.CellBackground;
import com.miui.home.launcher.FunctionIconFactory;
import com.miui.home.launcher.FunctionIconType;
import com.miui.home.launcher.GridCell;
import com.miui.home.launcher.PairShortcutIcon;
import com.miui.home.launcher.PairShortcutInfo;
import com.miui.home.launcher.ProgressShortcutIcon;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotSeatsListContentAdapter extends RecyclerView.Adapter<HotSeatsListContentAdapter.ViewHolder> {

    private final BaseLauncher mLauncher;
    private final View.OnLongClickListener mLongClickListener;
    private final LayoutInflater mLayoutInflater;
    private final HotSeatsList mSeatsList;
    /**
     * Copy-on-write, so a listener can add or remove listeners during a click dispatch, because
     * the loop walks a snapshot of the list.
     */
    private final List<HotSeatsItemClickListener> mItemClickListeners = new CopyOnWriteArrayList<>();

    /** Told of taps on the function icons; flags is the tapped cell's view type. */
    public interface HotSeatsItemClickListener {
        void onItemClick(int flags, View view);
    }

    public HotSeatsListContentAdapter(BaseLauncher launcher, HotSeatsList seatsList, View.OnLongClickListener mLongClickListener) {
        this.mLauncher = launcher;
        this.mLongClickListener = mLongClickListener;
        mLayoutInflater = LayoutInflater.from(launcher);
        mSeatsList = seatsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the container layout params from
        // the RecyclerView's layout manager. Both holder classes cast these to
        // FlexboxLayoutManager.LayoutParams, so this adapter needs a Flexbox layout manager.
        FlexboxItemContainer container = (FlexboxItemContainer) mLayoutInflater.inflate(
                R.layout.flexbox_item_container, parent, false);
        View content;
        switch (viewType) {
            // Types 2 and 512 are function icons. On bind, type 2 gets the SEARCH drawable and
            // type 512 gets the XIAOAI drawable; neither gets a long click listener.
            case 2:
            case 512:
                FunctionIconType type = FunctionIconType.fromViewType(viewType);
                content = FunctionIconFactory.createIcon(mLauncher, container, type);
                // Runs the icon's own action as the factory does, then tells the listeners.
                content.setOnClickListener(v -> {
                    type.getClickAction().invoke(mLauncher);
                    // After the icon's action runs, the launcher's pending activity transition is
                    // replaced with the fade animations.
                    mLauncher.overridePendingTransition(R.anim.fade_in_search, R.anim.fade_no);
                    for (HotSeatsItemClickListener listener : mItemClickListeners) {
                        // Listeners receive the view type, 2 or 512, as flags, so they can tell
                        // the two function icons apart.
                        listener.onItemClick(viewType, v);
                    }
                });
                break;
            // Types 4, 8, 16, 128 and 256 send taps to the launcher, which is the click listener,
            // and long presses to the listener given to the constructor.
            case 4: {
                content = ShortcutIcon.createShortcutIcon(R.layout.single_application, mLauncher, container);
                content.setOnLongClickListener(mLongClickListener);
                content.setOnClickListener(mLauncher);
                break;
            }
            case 8: {
                content = IFolderTools.Companion.getInstance().createFolderIcon(
                        ResourceLayoutEntry.sFolderIcon_1x1Dock, mLauncher, container);
                content.setOnLongClickListener(mLongClickListener);
                content.setOnClickListener(mLauncher);
                break;
            }
            case 16: {
                content = BaseProgressShortcutIcon.createShortcutIcon(
                        R.layout.application_progress_dock, mLauncher, container);
                content.setOnLongClickListener(mLongClickListener);
                content.setOnClickListener(mLauncher);
                break;
            }
            // Type 32 is an outline placeholder with no click handling: a hovered GridCell
            // drawable sized to one icon, centred inside a CellBackground marked as being in the
            // dock.
            case 32: {
                content = mLayoutInflater.inflate(R.layout.application_outline, container, false);
                GridCell cell = GridCell.create(mLauncher, false);
                cell.setCellBounds(0, 0, DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
                cell.setHovered();
                CellBackground background = (CellBackground) content;
                background.setImageDrawable(cell);
                background.setScaleType(ImageView.ScaleType.CENTER);
                background.setInDock(true);
                break;
            }
            case 64: {
                content = mLayoutInflater.inflate(R.layout.application_div_line, container, false);
                break;
            }
            case 128: {
                // Created with the RecyclerView as parent instead of the container; the holder
                // constructor still adds this view to the container.
                content = ShortcutIcon.createShortcutIcon(R.layout.single_application, mLauncher, parent);
                content.setOnLongClickListener(mLongClickListener);
                content.setOnClickListener(mLauncher);
                // releasing the secondary mouse button acts as a long click
                content.setOnGenericMotionListener((v, event) -> {
                    if (event.getActionButton() == MotionEvent.BUTTON_SECONDARY
                            && event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE) {
                        mLongClickListener.onLongClick(v);
                        return true;
                    }
                    // Any other button or action returns false, so the event goes on to normal
                    // handling.
                    return false;
                });
                break;
            }
            case 256: {
                content = PairShortcutIcon.create(R.layout.single_pair_application, mLauncher, parent);
                content.setOnClickListener(mLauncher);
                content.setOnLongClickListener(mLongClickListener);
                break;
            }
            default:
                // Any type not listed fails here, so a new view type needs a case both in this
                // method and in onBindViewHolder.
                throw new RuntimeException("Unexpected view type");
        }
        // Only the divider (64) gets LineViewHolder, which sizes the cell to the gap between cell
        // and icon width; every other type gets a full-width ShortcutViewHolder.
        if (viewType == 64) {
            return new LineViewHolder(container, content);
        }
        return new ShortcutViewHolder(container, content);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Switches on the holder's type, then casts the entry's itemInfo to the class that type
        // expects; an entry whose info has another class throws ClassCastException.
        switch (holder.getItemViewType()) {
            case 4: {
                ShortcutInfo shortcutInfo = (ShortcutInfo) getItem(position).itemInfo;
                ShortcutIcon shortcutIcon = (ShortcutIcon) holder.getContent();
                // Recycled views can keep the alpha, scale and click listener set on an earlier
                // use, so these are reset before binding.
                setDesktopIconAvailable(shortcutIcon);
                // The icon's parent, the FlexboxItemContainer, is passed in as the container for
                // the bound icon.
                shortcutIcon.bindShortcutInfo(shortcutInfo, (ViewGroup) holder.getContent().getParent());
                setTranslucentAlphaToItem(holder.itemView, shortcutInfo);
                break;
            }
            case 16: {
                ProgressShortcutInfo shortcutInfo = (ProgressShortcutInfo) getItem(position).itemInfo;
                ProgressShortcutIcon shortcutIcon = (ProgressShortcutIcon) holder.getContent();
                setDesktopIconAvailable(shortcutIcon);
                shortcutIcon.bindShortcutInfo(shortcutInfo, (ViewGroup) holder.getContent().getParent());
                break;
            }
            // Pair shortcuts skip setDesktopIconAvailable, so their alpha and scale are not reset
            // here.
            case 256: {
                PairShortcutInfo shortcutInfo = (PairShortcutInfo) getItem(position).itemInfo;
                PairShortcutIcon shortcutIcon = (PairShortcutIcon) holder.getContent();
                shortcutIcon.bindGroupShortcutInfo(mLauncher, shortcutInfo, (ViewGroup) holder.getContent().getParent());
                setTranslucentAlphaToItem(holder.itemView, shortcutInfo);
                break;
            }
            case 8: {
                IFolderInfo folderInfo = (IFolderInfo) getItem(position).itemInfo;
                IFolderIcon folderIcon = (IFolderIcon) holder.getContent();
                setDesktopIconAvailable(folderIcon);
                folderIcon.bindFolderInfo(mLauncher, folderInfo, false);
                break;
            }
            case 32: {
                Drawable drawable = ((CellBackground) holder.getContent()).getDrawable();
                // Reapplies the current icon size from DeviceConfigs, so a reused outline cell
                // follows any size change made since it was created.
                if (drawable instanceof GridCell) {
                    ((GridCell) drawable).setCellBounds(0, 0, DeviceConfigs.getIconWidth(), DeviceConfigs.getIconHeight());
                }
                break;
            }
            case 64:
                break;
            case 2: {
                ShortcutIcon shortcutIcon = (ShortcutIcon) holder.getContent();
                Drawable d = FunctionIconFactory.getIconDrawable(FunctionIconType.SEARCH, mLauncher, WallpaperUtil.hasAppliedLightWallpaper());
                // If the factory returns null, the icon keeps its current drawable; the 512 branch
                // passes the result through without this check.
                if (d != null) {
                    shortcutIcon.setIconDrawable(d, null);
                }
                break;
            }
            case 512:
                ((ShortcutIcon) holder.getContent()).setIconDrawable(
                        FunctionIconFactory.getIconDrawable(FunctionIconType.XIAOAI, mLauncher, WallpaperUtil.hasAppliedLightWallpaper()), null);
                break;
            case 128: {
                ShortcutInfo shortcutInfo = (ShortcutInfo) getItem(position).itemInfo;
                ShortcutIcon shortcutIcon = (ShortcutIcon) holder.getContent();
                setDesktopIconAvailable(shortcutIcon);
                shortcutIcon.bindShortcutInfo(shortcutInfo, (ViewGroup) holder.getContent().getParent());
                setTranslucentAlphaToItem(holder.itemView, shortcutInfo);
                break;
            }
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    private void setTranslucentAlphaToItem(View itemView, ItemInfo info) {
        // Compared by reference, so only that exact ItemInfo object is drawn at half transition
        // alpha; every other item is reset to 1.0, which also clears dimming left on a recycled
        // cell.
        itemView.setTransitionAlpha(info == mSeatsList.getCantAddToLauncherDraggingItem() ? 0.5f : 1.0f);
    }

    private void setDesktopIconAvailable(DesktopIcon folderIcon) {
        // Works on the icon's view. The launcher becomes its click listener again, replacing the
        // one set at creation.
        View icon = folderIcon.getView();
        icon.setAlpha(1.0f);
        icon.setScaleX(1.0f);
        icon.setScaleY(1.0f);
        icon.setOnClickListener(mLauncher);
    }

    @Override
    public void onViewAttachedToWindow(HotSeatsListContentAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Folder icons can take drops only while attached, so a recycled or scrolled-off folder is
        // never offered a drop. This add and the remove below must stay paired. The cast expects
        // the IFolderIcon view to also be a DropTarget.
        if (holder.getContent() instanceof IFolderIcon) {
            mLauncher.getDragController().addDropTarget((DropTarget) holder.getContent());
        }
    }

    @Override
    public void onViewDetachedFromWindow(HotSeatsListContentAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getContent() instanceof IFolderIcon) {
            mLauncher.getDragController().removeDropTarget((DropTarget) holder.getContent());
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so RecyclerView sees a change to the list only
        // after the adapter is notified of it.
        return mSeatsList.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    public void addItemClickListener(HotSeatsItemClickListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per tap.
        if (!mItemClickListeners.contains(listener)) {
            mItemClickListeners.add(listener);
        }
    }

    public void removeItemClickListener(HotSeatsItemClickListener listener) {
        mItemClickListeners.remove(listener);
    }

    private HotSeatsList.AdapterItem getItem(int position) {
        return mSeatsList.getItem(position);
    }

    /**
     * An index outside the list gives false, for example -1 or an index equal to the item count.
     * Inside it, shortcuts (4), folders (8), progress icons (16), outlines (32) and dividers (64)
     * accept drops; function icons (2, 512) and types 128 and 256 do not.
     */
    public boolean canDropOver(int index) {
        if (index < 0 || index >= mSeatsList.getItemCount()) {
            return false;
        }
        int viewType = mSeatsList.getItem(index).viewType;
        return viewType == 16
                || viewType == 8
                || viewType == 4
                || viewType == 32
                || viewType == 64;
    }

    /**
     * The item view is the container; content is the single view inside it, and binding and
     * drop-target registration work through content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View content;

        public ViewHolder(FlexboxItemContainer container, View content) {
            super(container);
            this.content = content;
            container.addView(content);
        }

        public View getContent() {
            return content;
        }
    }

    /**
     * Shortcut-like cells hide the icon title and remove the text shadow.
     */
    static class ShortcutViewHolder extends ViewHolder {
        private ShortcutViewHolder(FlexboxItemContainer content, View view) {
            super(content, view);
            if (view instanceof DesktopIcon) {
                ((DesktopIcon) view).setIsHideTitle(true);
            }
            if (view instanceof ShortcutIcon) {
                ((ShortcutIcon) view).setShadowLayer(0, 0, 0, Color.TRANSPARENT);
            }

            FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) content.getLayoutParams();

            lp.width = DeviceConfigs.getHotSeatsListCellWidth();
            lp.height = DeviceConfigs.getHotSeatsCellHeight();
            // Setting the width, minimum and maximum to the same value keeps flexbox from growing
            // or shrinking the cell.
            lp.setMaxWidth(lp.width);
            lp.setMinWidth(lp.width);

            // The pivot sits at the horizontal centre and half the content height, so scaling
            // centres on the icon area rather than on the full cell height.
            content.setPivotX(lp.width / 2f);
            content.setPivotY(DeviceConfigs.getHotSeatsCellContentHeight() / 2f);

            view.setPivotX(lp.width / 2f);
            view.setPivotY(DeviceConfigs.getHotSeatsCellContentHeight() / 2f);
        }
    }

    static class LineViewHolder extends ViewHolder {

        public LineViewHolder(FlexboxItemContainer content, View view) {
            super(content, view);
            FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) content.getLayoutParams();
            // For example, a cell width of 180 and an icon width of 140 give a 40 px divider; a
            // result of zero or less falls back to the hotseats_list_div_line_width dimension.
            int width = DeviceConfigs.getHotSeatsCellWidth() - DeviceConfigs.getIconWidth();
            lp.width = width <= 0 ? content.getContext().getResources().getDimensionPixelOffset(R.dimen.hotseats_list_div_line_width) : width;
            lp.height = DeviceConfigs.getHotSeatsCellHeight();
            lp.setMaxWidth(lp.width);
            lp.setMinWidth(lp.width);

            content.setPivotX(lp.width / 2f);
            content.setPivotY(DeviceConfigs.getHotSeatsCellContentHeight() / 2f);
        }
    }
}
