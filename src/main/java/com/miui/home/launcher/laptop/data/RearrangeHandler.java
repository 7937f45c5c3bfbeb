/*
 * Packs live container -104 items into a gapless row-major grid, ordered by screen order, row and
 * column, and queues an update for each moved item. It then copies live container -101 items with
 * no equal item elsewhere onto the workspace after the packed ones, inserting new rows and adding
 * the beans to the shared list. Screen orders without a known id get fresh ids above maxScreenId,
 * recorded in the shared screenOrderMap.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.miui.home.launcher.Application;
import com.miui.home.common.ItemQuery;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherProvider;
import com.miui.home.common.LauncherSettings;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class RearrangeHandler extends LaptopDataHandler {
    private final Map<Integer, Integer> screenOrderMap;
    private final int cellCountX;
    private final int cellCountY;
    /**
     * Not final, because it is raised each time a copy needs a screen order with no entry in
     * screenOrderMap.
     */
    private int maxScreenId;

    RearrangeHandler(int cellCountX, int cellCountY, Map<Integer, Integer> screenOrderMap, int maxScreenId) {
        this.cellCountX = cellCountX;
        this.cellCountY = cellCountY;
        this.screenOrderMap = screenOrderMap;
        this.maxScreenId = maxScreenId;
    }

    @Override
    void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        List<ItemInfoBean> workspaceInfoBeans = itemInfoBeans.stream()
                .filter(bean -> !bean.markAsDelete)
                .filter(bean -> bean.container == -104)
                .sorted(Comparator.comparing(ItemInfoBean::getScreenOrder).thenComparing(ItemInfoBean::getCellY)
                        .thenComparing(ItemInfoBean::getCellX))
                .collect(Collectors.toList());

        for (int i = 0; i < workspaceInfoBeans.size(); i++) {
            ItemInfoBean bean = workspaceInfoBeans.get(i);
            // Index i is the slot in row-major order across screens. With cellCountX 4 and
            // cellCountY 5, i = 23 gives screen order 23 / 20 = 1, cellY 23 / 4 % 5 = 0 and cellX
            // 23 % 4 = 3.
            int newScreenOrder = i / (cellCountX * cellCountY);
            int newCellY = i / cellCountX % cellCountY;
            int newCellX = i % cellCountX;

            if (bean.screenOrder != newScreenOrder || bean.cellY != newCellY || bean.cellX != newCellX) {
                bean.screenOrder = newScreenOrder;
                bean.cellY = newCellY;
                bean.cellX = newCellX;

                ContentValues values = new ContentValues();
                values.put("cellX", newCellX);
                values.put("cellY", newCellY);

                // If the screen order has no known screen id, only cellX and cellY are written and
                // the bean's screenId stays as it was.
                Integer newScreenIdInDb = screenOrderMap.get(newScreenOrder);
                if (newScreenIdInDb != null) {
                    bean.screenId = newScreenIdInDb;
                    values.put("screen", newScreenIdInDb);
                }

                operations.add(LauncherModel.makeUpdateItemOperation(bean.id, values));
            }
        }

        List<ItemInfoBean> needToCopyInfoBeans = itemInfoBeans.stream()
                .filter(bean -> !bean.markAsDelete)
                .filter(bean -> bean.container == -101)
                .filter(bean -> bean.itemType != 14)
                .filter(bean -> bean.itemType != 1 && !checkContains(itemInfoBeans, bean))
                .sorted(Comparator.comparing(ItemInfoBean::getCellX))
                .collect(Collectors.toList());

        int workspaceCount = workspaceInfoBeans.size();
        LauncherProvider provider = Application.getInstance().getLauncherProvider();

        for (int i = 0; i < needToCopyInfoBeans.size(); ++i) {
            ItemInfoBean item = needToCopyInfoBeans.get(i);
            // The full row is read back so the inserted copy keeps every column of the original
            // except those overwritten below.
            Cursor cursor = provider.query(LauncherSettings.Favorites.CONTENT_URI, ItemQuery.COLUMNS,
                    "_id=?", new String[]{String.valueOf(item.id)}, null);
            if (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);

                ItemInfoBean newItem = item.clone();
                // The copy gets a new row id from the provider, and no operation is queued for the
                // original -101 item.
                newItem.id = provider.generateNewId();
                // Copies continue the packed numbering, so copy i takes slot workspaceCount + i.
                int currentCount = workspaceCount + i;
                newItem.screenOrder = currentCount / (cellCountX * cellCountY);
                newItem.cellY = currentCount / cellCountX % cellCountY;
                newItem.cellX = currentCount % cellCountX;
                newItem.container = -104;

                values.put("_id", newItem.id);
                values.put("container", newItem.container);
                values.put("cellX", newItem.cellX);
                values.put("cellY", newItem.cellY);

                Integer id = screenOrderMap.get(newItem.screenOrder);
                if (id != null) {
                    values.put("screen", id);
                } else {
                    // The new id is recorded so later copies on the same screen order reuse it.
                    values.put("screen", ++maxScreenId);
                    screenOrderMap.put(newItem.screenOrder, maxScreenId);
                    id = maxScreenId;
                }

                newItem.screenId = id;
                operations.add(LauncherModel.makeInsertItemOperation(values));
                // Adding the copy to the shared list lets UpdateScreenInfoHandler count its screen
                // as occupied.
                itemInfoBeans.add(newItem);
            }
            // The cursor is closed even when it had no row for this id, in which case the item is
            // not copied.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean checkContains(List<ItemInfoBean> itemInfoBeans, ItemInfoBean bean) {
        return itemInfoBeans.stream()
                .filter(item -> !item.markAsDelete)
                .filter(item -> item.container != -101)
                .collect(Collectors.toList())
                .contains(bean);
    }
}
