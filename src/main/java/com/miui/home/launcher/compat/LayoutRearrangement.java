/*
 * Maps each screen's items to new positions for a grid of xCount by yCount cells.
 */
package com.miui.home.launcher.compat;

import com.miui.home.launcher.bean.RearrangementInfo;

import java.util.ArrayList;
import java.util.HashMap;

public interface LayoutRearrangement {

    HashMap<Integer, ArrayList<RearrangementInfo>> rearrangementLayouteWhenOta(
            HashMap<Integer, ArrayList<RearrangementInfo>> srcInfos,
            int xCount, int yCount);
}
