/*
 * Holds application-wide setup for the branch features. A lazily created single instance keeps the
 * Application and a debug flag, and it hands privacy initialization to a PrivacyInit object it
 * owns.
 */
package com.mi.globallauncher.manager;

import android.app.Application;

import com.mi.globallauncher.branchInterface.PrivacyInitCallBack;
import com.mi.globallauncher.privacy.PrivacyInit;

/**
 * 	Branch 相关的初始化
 */
public class BranchImplement implements BranchInterface {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see the
     * finished object.
     */
    private static volatile BranchImplement instance;

    private BranchImplement() {

    }

    public static BranchImplement getInstance() {
        if (instance == null) {
            synchronized (BranchImplement.class) {
                if (instance == null) {
                    instance = new BranchImplement();
                }
            }
        }
        return instance;
    }

    private Application application;

    @Override
    public void setApplication(Application application,boolean isDebug) {
        this.application = application;
        // The returned preference is unused; the call only runs CommercialPreference.getInstance
        // at setup time.
        BranchInterface.getCommercialPref();
        this.isDebug = isDebug;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * One PrivacyInit per instance; every initPrivacy call goes to its internationalInitMethod.
     */
    private final PrivacyInit privacyInit = new PrivacyInit();
    /**
     * 	隐私初始化，交给 PrivacyInit 处理
     */
    @Override
    public void initPrivacy(Application application, PrivacyInitCallBack callBack) {
        privacyInit.internationalInitMethod(application, callBack);
    }
    /**
     * Stays false until setApplication stores the flag.
     */
    private boolean isDebug = false;

    public boolean isDebug() {
        return isDebug;
    }
}
