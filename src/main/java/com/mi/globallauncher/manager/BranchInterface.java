/*
 * Serves as the entry point for the branch module. Static accessors return the shared instance of
 * each manager, so callers work only through interfaces. The two instance methods, implemented by
 * BranchImplement, carry application setup and privacy initialization. Each accessor delegates to
 * that class's getInstance, so repeated calls return the same object whenever that getInstance
 * does.
 */
package com.mi.globallauncher.manager;

import android.app.Application;

import com.mi.globallauncher.branchInterface.IBranchGuildController;
import com.mi.globallauncher.branchInterface.IBranchSearchAlgorithm;
import com.mi.globallauncher.branchInterface.IBranchSearchManager;
import com.mi.globallauncher.branchInterface.IBranchSearchResultUtils;
import com.mi.globallauncher.branchInterface.IBranchSettingManager;
import com.mi.globallauncher.branchInterface.IBranchStaticInterface;
import com.mi.globallauncher.branchInterface.ICommercialInit;
import com.mi.globallauncher.branchInterface.ICommercialPreference;
import com.mi.globallauncher.branchInterface.PrivacyInitCallBack;
import com.mi.globallauncher.poco.IPocoBranchSearchGuideManager;
import com.mi.globallauncher.poco.PocoBranchSearchGuideDialogUtil;

public interface BranchInterface {

    /**
     * 	获取 BranchSearchManager实现类
     */
    static IBranchSearchManager branchSearchIns() {
        return BranchSearchManager.getInstance();
    }

    /**
     * 	获取 CommercialPref
     */
    static ICommercialPreference getCommercialPref() {
        // BranchGuildController reads and writes its guide flags through this accessor.
        return CommercialPreference.getInstance();
    }


    static IBranchStaticInterface getBranchStatic() {
        return BranchStaticHelper.getInstance();
    }

    static ICommercialInit getCommercialInit() {
        return CommercialInit.getInstance();
    }
    /**
     * 	获取搜索算法实例
     */
    static IBranchSearchAlgorithm getAlgorithmManager() {
        return BranchSearchAlgorithmImpl.getInstance();
    }

    static IBranchSearchResultUtils getBranchSearchResultUtils() {
        return BranchSearchResultUtils.getInstance();
    }

    static IBranchGuildController getBranchGuildController(){
        // BranchGuildController is package-private, so code outside this package can reach it only
        // through this accessor, typed as IBranchGuildController.
        return BranchGuildController.getInstance();
    }

    static IPocoBranchSearchGuideManager getPocoBranchSearchManager(){
        // Unlike the other accessors, this returns a type from the poco package rather than from
        // branchInterface.
        return PocoBranchSearchGuideDialogUtil.getInstance();
    }

    static IBranchSettingManager getBranchSettingManager(){
        return BranchSettingManager.getInstance();
    }

    /**
     * 	Set Application and debug flag
     */
     void setApplication(Application application,boolean isDebug);


    /**
     * 	隐私初始化
     */
     void initPrivacy(Application application, PrivacyInitCallBack callBack);

}
