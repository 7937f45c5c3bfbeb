/*
 * Deletes duplicate non-folder items, keeping the first bean of each group of equal items and
 * marking the rest deleted with a queued delete operation. Container -101 items take part only
 * when isLoadDefaultWorkspace is true.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;
import android.util.Log;

import com.miui.home.launcher.LauncherModel;

import java.util.List;
import java.util.stream.Collectors;

class RemoveDupHandler extends LaptopDataHandler {
    private final boolean isLoadDefaultWorkspace;

    public RemoveDupHandler(boolean isLoadDefaultWorkspace) {
        this.isLoadDefaultWorkspace = isLoadDefaultWorkspace;
    }

    @Override
    void processData(List<ItemInfoBean> itemInfoBeans, List<ContentProviderOperation> operations) {
        itemInfoBeans.stream()
                .filter(itemInfoBean -> !itemInfoBean.markAsDelete && !itemInfoBean.isFolder())
                .filter(itemInfoBean -> isLoadDefaultWorkspace
                        || itemInfoBean.container != -101)
                //根据packageName、iconType、itemType、intent和profiledId分组
                .collect(Collectors.groupingBy((itemInfoBean) ->
                        new ItemInfoBean(itemInfoBean.packageName, itemInfoBean.iconType, itemInfoBean.itemType,
                                itemInfoBean.intent, itemInfoBean.profiledId)))
                .values().stream()
                .filter(group -> group.size() > 1) // 筛选出重复的组
                .flatMap(group -> group.stream().skip(1)) //保留第一条记录，跳过前1条
                .forEach(item -> {
                    item.markAsDelete = true;
                    operations.add(LauncherModel.makeDeleteItemOperation(item.id));
                    Log.d(TAG, "去除重复数据 " + item.packageName);
                });
    }
}
