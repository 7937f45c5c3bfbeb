/*
 * Creates and fills TransitionFilter objects by reflection. newInstance calls the no-argument
 * constructor, the setters write private fields directly, and unbox hands the filter back to
 * platform APIs. The nested RequirementExpose does the same for TransitionFilter.Requirement: a
 * caller creates requirements, sets their fields, unboxes them into an array and passes that array
 * to setRequirements. No setter checks its value, and each call overwrites its field.
 */
package com.android.hideapi;

import android.content.ComponentName;
import android.window.TransitionFilter;

import com.miui.launcher.utils.ReflectUtils;

/**
 * {@link TransitionFilter}
 */
public class TransitionFilterExpose {
    /**
     * Every setter mutates this one object in place; box wraps an existing filter, so setters then
     * change that filter.
     */
    private final TransitionFilter instance;

    private TransitionFilterExpose(TransitionFilter instance) {
        this.instance = instance;
    }

    public TransitionFilter unbox() {
        return instance;
    }

    public static TransitionFilterExpose box(TransitionFilter instance) {
        return new TransitionFilterExpose(instance);
    }

    public static TransitionFilterExpose newInstance() {
        TransitionFilter instance = ReflectUtils.createNewInstance(TransitionFilter.class,
                new Class[0]);
        return new TransitionFilterExpose(instance);
    }

    public void setNotFlags(int notFlags) {
        ReflectUtils.setValue(instance, "mNotFlags", int.class, notFlags);
    }

    /**
     * Replaces the whole mRequirements field instead of appending to it, so pass every requirement
     * in one array.
     */
    public void setRequirements(TransitionFilter.Requirement[] requirements) {
        ReflectUtils.setValue(instance, "mRequirements", TransitionFilter.Requirement[].class,
                requirements);
    }


    public static class RequirementExpose {
        /**
         * Same pattern as the outer class: one Requirement is created once and then edited field
         * by field through the setters below.
         */
        private final TransitionFilter.Requirement instance;

        private RequirementExpose(TransitionFilter.Requirement instance) {
            this.instance = instance;
        }

        public TransitionFilter.Requirement unbox() {
            return instance;
        }

        public static RequirementExpose newInstance() {
            TransitionFilter.Requirement instance =
                    ReflectUtils.createNewInstance(TransitionFilter.Requirement.class,
                            new Class[0]);
            return new RequirementExpose(instance);
        }

        public void setActivityType(int activityType) {
            ReflectUtils.setValue(instance, "mActivityType", int.class,
                    activityType);
        }

        public void setCustomAnimation(boolean customAnimation) {
            ReflectUtils.setValue(instance, "mCustomAnimation", Boolean.class,
                    customAnimation);
        }

        public void setTopActivity(ComponentName topActivity) {
            ReflectUtils.setValue(instance, "mTopActivity", ComponentName.class,
                    topActivity);
        }

        public void setModes(int[] modes) {
            ReflectUtils.setValue(instance, "mModes", int[].class, modes);
        }

        public void setOrder(int order) {
            ReflectUtils.setValue(instance, "mOrder", int.class, order);
        }

        public void setNot(boolean not) {
            ReflectUtils.setValue(instance, "mNot", boolean.class, not);
        }

        public void setMustBeIndependent(boolean mustBeIndependent) {
            ReflectUtils.setValue(instance, "mMustBeIndependent", boolean.class, mustBeIndependent);
        }

        public void setFlag(int flag) {
            // Writes mFlags whole, so a second setFlag replaces the first; combine bits before
            // calling, e.g. setFlag(0x1 | 0x4) stores 5.
            ReflectUtils.setValue(instance, "mFlags", int.class, flag);
        }
    }
}
