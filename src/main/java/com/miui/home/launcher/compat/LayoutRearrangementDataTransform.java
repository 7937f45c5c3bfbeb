/*
 * Converts stored item rows into new positions through a three-step chain.
 * transformToRearrangementInfo reads the cursor, grouped by screen. performRearrangement hands
 * those groups to the LayoutRearrangement for the current DeviceConfig grid size.
 * transformToTargetData turns the result into ContentValues for updates. The calls must run in
 * that order, because each step reads the map the previous one filled. The output follows HashMap
 * iteration order.
 */
package com.miui.home.launcher.compat;

import android.content.ContentValues;
import android.database.Cursor;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.bean.RearrangementInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutRearrangementDataTransform {
    private LayoutRearrangement mLayoutRearrangement;

    private HashMap<Integer, ArrayList<RearrangementInfo>> mSrcInfos;
    private HashMap<Integer, ArrayList<RearrangementInfo>> mDstInfos;

    public LayoutRearrangementDataTransform(LayoutRearrangement layoutRearrangement) {
        mLayoutRearrangement = layoutRearrangement;
    }

    /**
     * Reads from the cursor's current position to its end, so rows before that position are
     * skipped. The cursor is not closed here.
     */
    public LayoutRearrangementDataTransform transformToRearrangementInfo(Cursor c) {
        mSrcInfos = new HashMap<Integer, ArrayList<RearrangementInfo>>();

        while (c.moveToNext()) {
            RearrangementInfo itemInfo = new RearrangementInfo();
            // Columns are read by index, so the query must return id, cellX, cellY, spanX, spanY
            // and screen in that order.
            itemInfo.id = c.getInt(0);
            itemInfo.cellX = c.getInt(1);
            itemInfo.cellY = c.getInt(2);
            itemInfo.spanX = c.getInt(3);
            itemInfo.spanY = c.getInt(4);
            itemInfo.screenId = c.getInt(5);

            // Items that share a screenId go into one list, created the first time that screen
            // appears.
            ArrayList<RearrangementInfo> itemList = mSrcInfos.get(itemInfo.screenId);
            if (itemList == null) {
                itemList = new ArrayList<RearrangementInfo>();
                mSrcInfos.put(itemInfo.screenId, itemList);
            }
            itemList.add(itemInfo);

            printInfo(itemInfo, " transformToRearrangementInfo ");
        }
        return this;
    }

    public LayoutRearrangementDataTransform performRearrangement() {
        mDstInfos = mLayoutRearrangement.rearrangementLayouteWhenOta(
                mSrcInfos, DeviceConfig.getCellCountX(), DeviceConfig.getCellCountY());
        return this;
    }

    /**
     * Produces one ContentValues per item across all screens; a mDstInfos not yet set by
     * performRearrangement would throw here.
     */
    public ArrayList<ContentValues> transformToTargetData() {
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();
        for (ArrayList<RearrangementInfo> infos : mDstInfos.values()) {
            for (RearrangementInfo originInfo : infos) {
                ContentValues values = makeMoveItemValues(originInfo);
                result.add(values);
            }
        }

        return result;
    }

    /**
     * Keys written are _id, cellX, cellY, spanX, spanY and screen, so these must match the target
     * table's column names.
     */
    private ContentValues makeMoveItemValues(RearrangementInfo info) {
        ContentValues values = new ContentValues();
        values.put("_id", info.id);
        values.put("cellX", info.cellX);
        values.put("cellY", info.cellY);
        values.put("spanX", info.spanX);
        values.put("spanY", info.spanY);
        values.put("screen", info.screenId);

        printInfo(info, " makeMoveItemValues ");
        return values;
    }

    private void printInfo(RearrangementInfo itemInfo, String tag) {
    }
}
