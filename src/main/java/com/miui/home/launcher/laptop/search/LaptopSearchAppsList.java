/*
 * Wraps launcher apps in list items for a search results grid, and supplies the DiffUtil rules an
 * AsyncListDiffer uses to tell which items stay, move or change between two submitted lists. Each
 * item carries a view type bit and, for app entries, the AppInfo it shows. The factory methods
 * build anonymous subclasses whose equality checks depend on the kind of item: component key for
 * plain apps, device id and package for pinned apps, and view type alone for the single
 * empty-search placeholder.
 */
package com.miui.home.launcher.laptop.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.MainThreadExecutor;
import com.miui.home.launcher.pin.PinShortcutInfo;

import java.util.Objects;

public class LaptopSearchAppsList {
    /**
     * Both DiffUtil callbacks delegate to the old item, so the subclass that built the old entry
     * decides equality. One MainThreadExecutor instance serves as both the main-thread executor
     * and the background executor, so the diff is computed and delivered on the same executor.
     */
    public AsyncDifferConfig<AdapterItem> getDifferConfig() {
        MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

        return new AsyncDifferConfig.Builder<>(new DiffUtil.ItemCallback<AdapterItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areItemsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }
        }).setMainThreadExecutor(mainThreadExecutor).setBackgroundThreadExecutor(mainThreadExecutor).build();
    }

    /**
     * viewType is one of the ViewType bits below. appInfo stays null for the empty-search item, so
     * any code that reads it must check viewType first.
     */
    public static abstract class AdapterItem {
        public int viewType;
        public AppInfo appInfo = null;

        public abstract boolean areContentsTheSame(@NonNull AdapterItem other);
        public abstract boolean areItemsTheSame(@NonNull AdapterItem other);

        /**
         * A plain app counts as the same item when the other item is also APP and both have equal
         * component keys. Contents use the same test, so an entry whose key is unchanged is never
         * reported as changed.
         */
        @NonNull
        static AdapterItem asApp(@NonNull final AppInfo instance) {
            final AdapterItem adapterItem = new AdapterItem() {
                public boolean areItemsTheSame(@NonNull AdapterItem other) {
                    // The viewType test runs first, and && stops there, so an EMPTY item with a
                    // null appInfo is never dereferenced.
                    return viewType == other.viewType &&
                            Objects.equals(appInfo.toComponentKey(), other.appInfo.toComponentKey());

                }

                public boolean areContentsTheSame(@NonNull AdapterItem other) {
                    return viewType == other.viewType &&
                            Objects.equals(appInfo.toComponentKey(), other.appInfo.toComponentKey());

                }
            };
            adapterItem.viewType = ViewType.APP;
            adapterItem.appInfo = instance;
            return adapterItem;
        }

        /**
         * The instance must really be a PinShortcutInfo, because both checks below cast appInfo.
         * Any other AppInfo would throw ClassCastException only later, while the list is being
         * diffed.
         */
        @NonNull
        static AdapterItem asPinApp(@NonNull final AppInfo instance) {
            final AdapterItem adapterItem = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(@NonNull AdapterItem other) {
                    if (viewType != other.viewType) {
                        return false;
                    }
                    final PinShortcutInfo myInstance = (PinShortcutInfo) this.appInfo;
                    final PinShortcutInfo otherInstance = (PinShortcutInfo) other.appInfo;
                    // TextUtils.equals treats two null ids or packages as equal, so pinned entries
                    // that lack a device id still match by package.
                    return TextUtils.equals(myInstance.getDeviceId(), otherInstance.getDeviceId()) &&
                            TextUtils.equals(myInstance.getPackageName(), otherInstance.getPackageName());
                }

                @Override
                public boolean areContentsTheSame(@NonNull AdapterItem other) {
                    if (viewType != other.viewType) {
                        return false;
                    }
                    final PinShortcutInfo myInstance = (PinShortcutInfo) this.appInfo;
                    final PinShortcutInfo otherInstance = (PinShortcutInfo) other.appInfo;
                    // Identity plus equal runtime status flags: a change in those flags alone
                    // makes DiffUtil rebind the same pinned entry in place instead of replacing
                    // it.
                    return TextUtils.equals(myInstance.getDeviceId(), otherInstance.getDeviceId()) &&
                            TextUtils.equals(myInstance.getPackageName(), otherInstance.getPackageName()) &&
                            myInstance.getRuntimeStatusFlags() == otherInstance.getRuntimeStatusFlags();
                }
            };
            adapterItem.viewType = ViewType.PIN_APP;
            adapterItem.appInfo = instance;
            return adapterItem;
        }

        @NonNull
        public static AdapterItem asEmptySearch() {
            final AdapterItem adapterItem = new AdapterItem() {
                @Override
                public boolean areItemsTheSame(@NonNull AdapterItem other) {
                    // Any two EMPTY items match, so swapping one placeholder for another produces
                    // no change. areContentsTheSame can then return true unconditionally.
                    return viewType == other.viewType;
                }

                @Override
                public boolean areContentsTheSame(@NonNull AdapterItem other) {
                    return true;
                }
            };
            adapterItem.viewType = ViewType.EMPTY;
            return adapterItem;
        }

        /**
         * The values are distinct single bits, and the adapter tests them with a bitwise AND
         * rather than by equality.
         */
        static class ViewType {
            static final int APP = 2;
            static final int EMPTY = 4;

            static final int PIN_APP = 0x80;
        }
    }
}
