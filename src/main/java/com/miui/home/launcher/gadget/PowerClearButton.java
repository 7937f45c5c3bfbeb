/*
 * A clear button that shows the power-cleaning icon and, on clearing, builds a ProcessConfig with
 * the argument 2 and passes it to ProcessManager.kill, reaching both classes only through
 * reflection.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;

import com.miui.home.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PowerClearButton extends ClearButton {
    public PowerClearButton(Context context) {
        super(context);
    }

    @Override
    protected void initClearIcon() {
        mClearIcon.setImageResource(R.drawable.clean_up_cleaning_power);
    }

    @Override
    protected void doClear() {
        // Any failure, such as either class being absent, is caught and printed, so the clear then
        // does nothing else.
        try {
            Class configClass = Class.forName("miui.process.ProcessConfig");
            Constructor constructor = configClass.getDeclaredConstructor(int.class);
            Object config = constructor.newInstance(2);
            Class managerClass = Class.forName("miui.process.ProcessManager");
            Method killMethod = managerClass.getDeclaredMethod("kill", configClass);
            killMethod.invoke(managerClass, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
