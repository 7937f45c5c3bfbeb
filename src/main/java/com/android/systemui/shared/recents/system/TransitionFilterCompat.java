/*
 * Builds the requirement lists of a platform TransitionFilter through the TransitionFilterExpose
 * wrapper. Each init method creates RequirementExpose objects, sets activity type, modes, flags,
 * order, top activity or negation, unboxes them and replaces the filter's whole requirement array.
 * A later init call therefore discards the requirements of an earlier one. getWrapped() hands the
 * configured filter back out. The numeric types, modes and flags are passed through unchanged.
 */
package com.android.systemui.shared.recents.system;

import android.content.ComponentName;
import android.window.TransitionFilter;

import androidx.activity.ComponentActivity;

import com.android.hideapi.TransitionFilterExpose;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.android.wm.shell.util.TransitionUtil;

import java.util.ArrayList;
import java.util.List;

public class TransitionFilterCompat {
    private final TransitionFilterExpose transitionFilterExpose;

    /**
     * Wraps an existing filter, so requirement changes made here apply to the caller's object.
     */
    public TransitionFilterCompat(TransitionFilter transitionFilter) {
        transitionFilterExpose = TransitionFilterExpose.box(transitionFilter);
    }

    /**
     * Starts from a new, empty filter created through the wrapper.
     */
    public TransitionFilterCompat() {
        transitionFilterExpose = TransitionFilterExpose.newInstance();
    }

    public void setNotFlags(int noteFlags) {
        transitionFilterExpose.setNotFlags(noteFlags);
    }

    /**
     * One negated requirement per excluded component: it matches on the top activity
     * packageName/activityName, and setNot(true) turns the match into an exclusion.
     */
    private static TransitionFilter.Requirement createExcludeActivityRequirement(String packageName, String activityName) {
        TransitionFilterExpose.RequirementExpose requirement = TransitionFilterExpose.RequirementExpose.newInstance();
        requirement.setTopActivity(new ComponentName(packageName, activityName));
        // 需要满足不是该条件
        requirement.setNot(true);
        return requirement.unbox();
    }

    /**
     * Each row is {package, activity class} in that order. Adding a row adds exactly one negated
     * requirement in initRequirements.
     */
    private static final String[][] EXCLUDED_ACTIVITIES = {
            {"com.android.settings", "com.android.settings.provision.ProvisionCongratulationActivity"},
            {"com.miui.gallery", "com.miui.gallery.gallerywidget.ui.CustomDispatchActivity"},
            {"com.miui.gallery", "com.miui.gallery.picker.PickGalleryActivity"}
    };

    /**
     * Builds six requirements in this order: the home activity requirement, the open requirement,
     * three exclusions from EXCLUDED_ACTIVITIES and one negated order-1 requirement. The array is
     * set at the end, so a partial list is never installed.
     */
    public void initRequirements(ComponentActivity activity) {
        List<TransitionFilter.Requirement> requirementList = new ArrayList<>();

        TransitionFilterExpose.RequirementExpose activityTypeReq = TransitionFilterExpose.RequirementExpose.newInstance();
        // 需要匹配的topActivity的type
        activityTypeReq.setActivityType(2);
        // 需要满足主页的Activity为自身
        activityTypeReq.setTopActivity(activity.getComponentName());
        // 打开才需要满足，关闭则不影响
        activityTypeReq.setModes(new int[]{1, 3});

        // The version check picks the constraint: on Android X and later the requirement uses flag
        // 1048576, earlier versions use order 1 instead.
        if (Utilities.atLeastAndroidX()) {
            activityTypeReq.setFlag(1048576);
        } else {
            activityTypeReq.setOrder(1);
        }

        requirementList.add(activityTypeReq.unbox());

        TransitionFilterExpose.RequirementExpose openReq = TransitionFilterExpose.RequirementExpose.newInstance();

        openReq.setActivityType(1);
        // nextActivity的启动类型，不需要满足TopActivity。
        openReq.setModes(new int[]{2, 4});
        requirementList.add(openReq.unbox());

        // 添加需要排除的Activity
        for (String[] exclude : EXCLUDED_ACTIVITIES) {
            requirementList.add(createExcludeActivityRequirement(exclude[0], exclude[1]));
        }

        // 排除order为1的标准Activity打开
        TransitionFilterExpose.RequirementExpose launcherExpose = TransitionFilterExpose.RequirementExpose.newInstance();
        launcherExpose.setActivityType(1);
        launcherExpose.setModes(new int[]{3});
        launcherExpose.setOrder(1);
        launcherExpose.setNot(true);
        requirementList.add(launcherExpose.unbox());
        // Converts the list to an array in one call; with the current table this is 6 entries.
        transitionFilterExpose.setRequirements(requirementList.toArray(new TransitionFilter.Requirement[0]));
    }

    /**
     * Fixed two-entry array. Entry 0 matches this activity as top activity with activity type 2 in
     * modes 1 and 3. Entry 1 needs FLAG_TRANSIT_IN_SOSC with activity type 1 in modes 2 and 4, and
     * is not required to be independent.
     */
    public void initSplitBackRequirements(ComponentActivity activity) {
        TransitionFilter.Requirement[] requirements = new TransitionFilter.Requirement[2];
        TransitionFilterExpose.RequirementExpose homeReq = TransitionFilterExpose.RequirementExpose.newInstance();
        TransitionFilterExpose.RequirementExpose initSplitBackReq = TransitionFilterExpose.RequirementExpose.newInstance();
        // 需要匹配的topActivity的type
        homeReq.setActivityType(2);
        // 需要满足主页的Activity为自身
        homeReq.setTopActivity(activity.getComponentName());
        // 打开才需要满足，关闭则不影响
        homeReq.setModes(new int[]{1, 3});
        requirements[0] = homeReq.unbox();

        // 收录进入了分屏的
        initSplitBackReq.setFlag(TransitionUtil.FLAG_TRANSIT_IN_SOSC);
        initSplitBackReq.setActivityType(1);
        // nextActivity的启动类型，不需要满足TopActivity。
        initSplitBackReq.setModes(new int[]{2, 4});
        initSplitBackReq.setMustBeIndependent(false);

        requirements[1] = initSplitBackReq.unbox();
        transitionFilterExpose.setRequirements(requirements);
    }

    /**
     * Like initSplitBackRequirements but without a home activity check. Entry 0 negates activity
     * type 0 in modes 1 and 3. Entry 1 additionally pins order to 1.
     */
    public void initHalfSplitBackRequirements() {
        TransitionFilter.Requirement[] requirements = new TransitionFilter.Requirement[2];
        TransitionFilterExpose.RequirementExpose halfScreenReq = TransitionFilterExpose.RequirementExpose.newInstance();
        TransitionFilterExpose.RequirementExpose startReq = TransitionFilterExpose.RequirementExpose.newInstance();

        halfScreenReq.setActivityType(0);
        halfScreenReq.setModes(new int[]{1, 3});
        halfScreenReq.setNot(true);
        requirements[0] = halfScreenReq.unbox();

        // 收录进入了分屏的
        startReq.setFlag(TransitionUtil.FLAG_TRANSIT_IN_SOSC);
        startReq.setActivityType(1);
        // nextActivity的启动类型，不需要满足TopActivity。
        startReq.setModes(new int[]{2, 4});
        startReq.setMustBeIndependent(false);
        startReq.setOrder(1);

        requirements[1] = startReq.unbox();
        transitionFilterExpose.setRequirements(requirements);
    }

    /**
     * Single requirement for modes 1 and 3 with flag Integer.MIN_VALUE, a value whose only set bit
     * is the sign bit. No activity type or top activity is set.
     */
    public void initElementOpenRequirements(ComponentActivity activity) {
        // 只匹配带有该flag的打开
        TransitionFilter.Requirement[] requirements = new TransitionFilter.Requirement[1];

        TransitionFilterExpose.RequirementExpose req = TransitionFilterExpose.RequirementExpose.newInstance();
        req.setModes(new int[]{1, 3});
        req.setFlag(Integer.MIN_VALUE);

        requirements[0] = req.unbox();

        transitionFilterExpose.setRequirements(requirements);
    }

    /**
     * Mirror of initElementOpenRequirements for modes 2 and 4 with the same sign-bit flag.
     */
    public void initElementCloseRequirements(ComponentActivity activity) {
        // 只匹配带有该flag的关闭
        TransitionFilter.Requirement[] requirements = new TransitionFilter.Requirement[1];

        TransitionFilterExpose.RequirementExpose req = TransitionFilterExpose.RequirementExpose.newInstance();
        req.setModes(new int[]{2, 4});
        req.setFlag(Integer.MIN_VALUE);

        requirements[0] = req.unbox();

        transitionFilterExpose.setRequirements(requirements);
    }

    /**
     * Six requirements in this order: activity type 1 opening without a custom animation, this
     * activity as type 2 in modes 2 and 4, then four negated requirements for mode 6 and for flags
     * 262144, 4 and 1024.
     */
    public void initAppOpenWithoutSourceRequirements(ComponentActivity activity) {
        List<TransitionFilter.Requirement> requirementList = new ArrayList<>();

        TransitionFilterExpose.RequirementExpose openReq = TransitionFilterExpose.RequirementExpose.newInstance();
        openReq.setActivityType(1);
        openReq.setCustomAnimation(false);
        // nextActivity的启动类型，不需要满足TopActivity。
        openReq.setModes(new int[]{1, 3});

        requirementList.add(openReq.unbox());

        // 主页自身需要处于关闭
        openReq = TransitionFilterExpose.RequirementExpose.newInstance();
        openReq.setActivityType(2);
        openReq.setTopActivity(activity.getComponentName());
        openReq.setModes(new int[]{2, 4});
        requirementList.add(openReq.unbox());

        // 以下条件均取反，用于排除特定的变换
        TransitionFilterExpose.RequirementExpose elementReq = TransitionFilterExpose.RequirementExpose.newInstance();
        elementReq.setNot(true);
        elementReq.setModes(new int[]{6});
        requirementList.add(elementReq.unbox());

        TransitionFilterExpose.RequirementExpose contactReq = TransitionFilterExpose.RequirementExpose.newInstance();
        contactReq.setNot(true);
        contactReq.setFlag(262144);
        requirementList.add(contactReq.unbox());

        TransitionFilterExpose.RequirementExpose freeformReq = TransitionFilterExpose.RequirementExpose.newInstance();
        freeformReq.setNot(true);
        freeformReq.setFlag(4);
        requirementList.add(freeformReq.unbox());

        TransitionFilterExpose.RequirementExpose freeformLaunchReq = TransitionFilterExpose.RequirementExpose.newInstance();
        freeformLaunchReq.setNot(true);
        freeformLaunchReq.setFlag(1024);
        requirementList.add(freeformLaunchReq.unbox());

        transitionFilterExpose.setRequirements(requirementList.toArray(new TransitionFilter.Requirement[0]));
    }

    /**
     * Returns the underlying TransitionFilter with whatever requirements the last init call
     * installed.
     */
    public TransitionFilter getWrapped() {
        return transitionFilterExpose.unbox();
    }
}
