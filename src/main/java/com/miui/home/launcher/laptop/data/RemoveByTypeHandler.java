/*
 * Marks every bean whose item type is neither 0 nor a folder type as deleted and queues a delete
 * for its row, so later handlers skip it.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;

import com.miui.home.launcher.LauncherModel;

import java.util.List;

class RemoveByTypeHandler extends LaptopDataHandler {
    @Override
    void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        itemInfoBeans.stream()
                .filter(bean -> bean.itemType != 0 && !bean.isFolder())
                .forEach(item -> {
                    item.markAsDelete = true;
                    operations.add(LauncherModel.makeDeleteItemOperation(item.id));
                });
    }
}
