/*
 * Reconciles the screen table with the final layout using the shared screenOrderMap from screen
 * order to screen id. Screens whose id holds no live workspace item are deleted, ids above
 * maxScreenIdInDb are inserted as new screens with their order, and the remaining occupied screens
 * are updated, all with screenType 100. A screen of order 0 and type 0 is always inserted at the
 * end.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.miui.home.launcher.LauncherModel;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UpdateScreenInfoHandler extends LaptopDataHandler {
    private final Map<Integer, Integer> screenOrderMap;
    private final int maxScreenIdInDb;

    public UpdateScreenInfoHandler(Map<Integer, Integer> screenOrderMap, int maxScreenIdInDb) {
        this.screenOrderMap = screenOrderMap;
        this.maxScreenIdInDb = maxScreenIdInDb;
    }

    @Override
    void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        // Occupied screen ids come only from live container -104 beans, including copies that
        // RearrangeHandler added earlier in the chain.
        Set<Integer> existingScreenIdInDb = itemInfoBeans.stream()
                .filter(bean -> !bean.markAsDelete)
                .filter(bean -> bean.container == -104)
                .sorted(Comparator.comparing(ItemInfoBean::getScreenId))
                .map(ItemInfoBean::getScreenId)
                .collect(Collectors.toSet());

        // 删除空屏幕
        screenOrderMap.entrySet().stream()
                .filter(entry -> !existingScreenIdInDb.contains(entry.getValue()))
                .map(Map.Entry::getValue)
                .collect(Collectors.toList())
                .forEach(screenIdInDb -> operations.add(LauncherModel.makeDeleteScreenOperation(screenIdInDb)));

        // 插入新增的屏幕
        Map<Integer, Integer> newScreenIdMap = screenOrderMap.entrySet().stream()
                .filter(entry -> entry.getValue() > maxScreenIdInDb)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // Only screenOrder and screenType go into each insert, not the map's screen id.
        newScreenIdMap.forEach((screenOrder, screenIdInDb) -> {
            ContentValues values = new ContentValues();
            values.put("screenOrder", screenOrder);
            values.put("screenType", 100);
            operations.add(LauncherModel.makeInsertScreenOperation(values));
        });

        // 更新存在但需要修改屏幕类型的屏幕
        Map<Integer, Integer> modifyScreenIdMap = screenOrderMap.entrySet().stream()
                .filter(entry -> existingScreenIdInDb.contains(entry.getValue()) && entry.getValue() <= maxScreenIdInDb)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        // An occupied existing screen keeps its id and order, and only its screenType is set to
        // 100.
        modifyScreenIdMap.forEach((order, id) -> {
            ContentValues values = new ContentValues();
            values.put("screenType", 100);
            operations.add(LauncherModel.makeUpdateScreenOperation(id, values));
        });

        // 首屏需要自己插入
        if (newScreenIdMap.isEmpty() && modifyScreenIdMap.isEmpty()) {
            // When neither map has entries, so no type 100 screen was inserted or updated, one is
            // inserted at order 0.
            ContentValues values = new ContentValues();
            values.put("screenOrder", 0);
            values.put("screenType", 100);
            operations.add(LauncherModel.makeInsertScreenOperation(values));
        }

        // This insert is queued unconditionally, after all type 100 screens.
        ContentValues values = new ContentValues();
        values.put("screenOrder", 0);
        values.put("screenType", 0);
        operations.add(LauncherModel.makeInsertScreenOperation(values));
    }
}
