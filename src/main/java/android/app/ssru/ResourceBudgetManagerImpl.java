/*
 * Registers a static system service under the name "ssru", building each ResourceBudgetManager
 * around the IResourceBudgetManager proxy obtained from the service binder.
 */
package android.app.ssru;

import android.app.SystemServiceRegistry;

import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "android.app.ssru.ResourceBudgetManagerStub$$")
public class ResourceBudgetManagerImpl extends ResourceBudgetManagerStub{
    public void initResourceUsageManger() {
            // 注册静态服务
        SystemServiceRegistry.registerStaticService("ssru",
                ResourceBudgetManager.class,
                (binder) ->
                new ResourceBudgetManager(IResourceBudgetManager.Stub.asInterface(binder))
        );

    }
}
