/*
 * Runs item beans through a fixed chain of handlers that mark, rewrite and lay out items and
 * screens, collecting ContentProviderOperations, then applies them in one batch to the launcher
 * settings provider. The bean list and screenOrderMap change in place. RearrangeHandler adds
 * screens to the map that UpdateScreenInfoHandler then reads.
 */
package com.miui.home.launcher.laptop.data;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.PreferenceUtils;
import com.miui.home.launcher.laptop.utils.LaptopLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LaptopDataProcessor {
    private static final String TAG = "Launcher.LaptopDataProcessor";
    private final LaptopDataHandler handlerChain = new RemoveByTypeHandler();

    public LaptopDataProcessor(int cellCountX, int cellCountY, Map<Integer, Integer> screenOrderMap, int maxScreenId, boolean isLoadDefaultWorkspace) {
        // Order matters: deletions are marked first so later steps skip them, type and container
        // fixes come before layout, and screens are reconciled last from the final positions.
        handlerChain.setNextHandler(new RemoveDupHandler(isLoadDefaultWorkspace))
                .setNextHandler(new UpdateItemInfoHandler())
                .setNextHandler(new RearrangeHandler(cellCountX, cellCountY, screenOrderMap, maxScreenId))
                .setNextHandler(new UpdateScreenInfoHandler(screenOrderMap, maxScreenId));
    }

    public void processData(List<ItemInfoBean> itemInfoBeans) throws OperationApplicationException, RemoteException {
        Log.d(TAG, "Start processData");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        handlerChain.handleData(itemInfoBeans, operations);
        operations.forEach(operation -> LaptopLogUtils.printIconRelatedLog(operation.toString()));

        // An empty operation list counts as failure, so the need-handle flag stays set. If
        // applyBatch throws, the exception propagates and the flag is also left unchanged.
        boolean isSuccess = !operations.isEmpty()
                && Application.getInstance().getContentResolver().applyBatch("com.miui.home.launcher.settings", operations) != null;
        Log.d(TAG, "ProcessData finished " +  operations.size() + " result = " + isSuccess);

        if (isSuccess) {
            PreferenceUtils.getInstance().setNeedHandleLaptopData(false);
        }
    }
}
