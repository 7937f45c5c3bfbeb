/*
 * Normalises live beans in place and queues a matching update for each change: folder type 21
 * becomes 2, and container -100 becomes -104 so RearrangeHandler, which runs next, lays these
 * items out with the rest of the workspace.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.miui.home.launcher.LauncherModel;

import java.util.List;

class UpdateItemInfoHandler extends LaptopDataHandler {
    @Override
    void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        // 将itemType为21的文件夹统一修改为2
        itemInfoBeans.stream()
                .filter(itemInfoBean -> !itemInfoBean.markAsDelete)
                .filter(itemInfoBean -> itemInfoBean.itemType == 21)
                .forEach(itemInfoBean -> {
                    // The bean changes as well as the row, so later handlers work with the values
                    // the batch will write.
                    itemInfoBean.itemType = 2;
                    ContentValues values = new ContentValues();
                    values.put("itemType", itemInfoBean.itemType);
                    operations.add(LauncherModel.makeUpdateItemOperation(itemInfoBean.id, values));
                });
        // 将container为-100的数据移动到-104
        itemInfoBeans.stream()
                .filter(itemInfoBean -> !itemInfoBean.markAsDelete)
                .filter(itemInfoBean -> itemInfoBean.container == -100)
                .forEach(itemInfoBean -> {
                    // Only the container column is written here. Their cells are set by the later
                    // layout pass.
                    itemInfoBean.container = -104;
                    ContentValues values = new ContentValues();
                    values.put("container", itemInfoBean.container);
                    operations.add(LauncherModel.makeUpdateItemOperation(itemInfoBean.id, values));
                });

    }
}
