/*
 * Lets a parent switch a child's background blur on or off.
 */
package com.miui.home.launcher.pageindicators;

public interface IBlurSupporter {
    void setBgBlurIfSupported(boolean blur);
}
