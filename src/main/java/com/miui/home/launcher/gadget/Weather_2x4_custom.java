/*
 * Runs a MAML scene loaded from the zip at a given package path as a weather widget. onCreate
 * builds a resource manager and ScreenContext, loads a ScreenElementRoot, hands four named buttons
 * one listener, binds two scene variables and puts the root in a MiAdvancedView driven by the
 * shared render thread. On each time update the current city id and the 24-hour flag are pushed
 * into those variables; a change to either sends "next_city", and every update requests a redraw.
 * Pause and resume are sent to the root as commands under its lock. If loading fails, mRoot stays
 * null and the scene steps are skipped.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.FrameLayout;

import com.miui.home.launcher.LauncherApplication;

import miui.maml.LifecycleResourceManager;
import miui.maml.MiAdvancedView;
import miui.maml.RenderThread;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.ButtonScreenElement;
import miui.maml.util.IndexedNumberVariable;
import miui.maml.util.IndexedStringVariable;
import miui.maml.util.ZipResourceLoader;

public class Weather_2x4_custom extends WeatherBase {
    private static final String LOG_TAG = Weather_2x4_custom.class.getName();

    /**
     * Last city id pushed into the scene. updateCurTime compares it with mPid to see whether the
     * city changed.
     */
    private String mCityId;
    private ScreenElementRoot mRoot;
    private LifecycleResourceManager resManager;
    private MiAdvancedView mCustomView;
    /**
     * Last 24-hour flag pushed into the scene. Because it starts false, a device in 12-hour mode
     * sends nothing on the first tick, and one in 24-hour mode sets "is24" to 1.
     */
    private boolean mIs24 = false;
    private ScreenContext mElementContext;
    private IndexedStringVariable mVarCityId;
    private IndexedNumberVariable mVarIs24;

    private String mPackageFilePath;

    public Weather_2x4_custom(Context context, String packageFilePath) {
        super(context);
        this.mPackageFilePath = packageFilePath;
        // ViewGroups skip onDraw by default, so this call turns drawing back on for this view.
        setWillNotDraw(false);
    }

    public void onCreate() {
        super.onCreate();
        new Throwable().printStackTrace();
        this.resManager = new LifecycleResourceManager(new ZipResourceLoader(this.mPackageFilePath), 900000L, 86400000L);
        this.mElementContext = new ScreenContext(this.mContext, this.resManager);
        // A package that fails to load leaves mRoot null, so no view is added.
        try {
            this.mRoot = new ScreenElementRoot(this.mElementContext);
            if (!this.mRoot.load()) {
                this.mRoot = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.mRoot = null;
        }
        // Buttons are looked up by name, and any that the package does not define are skipped. The
        // listener tells them apart by tag, so all four share one instance.
        if (this.mRoot != null) {
            ButtonScreenElement button = (ButtonScreenElement) this.mRoot.findElement("button1");
            if (button != null) {
                button.setListener(this.mListener);
            }
            button = (ButtonScreenElement) this.mRoot.findElement("button2");
            if (button != null) {
                button.setListener(this.mListener);
            }
            button = (ButtonScreenElement) this.mRoot.findElement("button3");
            if (button != null) {
                button.setListener(this.mListener);
            }
            button = (ButtonScreenElement) this.mRoot.findElement("button4");
            if (button != null) {
                button.setListener(this.mListener);
            }

            // These bind to the root's variable map by name, so scene expressions that read
            // "city_id" and "is24" see the values set in updateCurTime and updateCity.
            this.mVarCityId = new IndexedStringVariable("city_id", this.mRoot.getContext().mVariables);
            this.mVarIs24 = new IndexedNumberVariable("is24", this.mRoot.getContext().mVariables);

            // The render thread is shared and started only once. An IllegalThreadStateException
            // from start is swallowed, so a thread that is already running does not stop widget
            // creation.
            RenderThread renderThread = RenderThread.globalThread();
            if (!renderThread.isStarted()) {
                try {
                    renderThread.start();
                } catch (IllegalThreadStateException e) {
                }
            }

            this.mCustomView = new MiAdvancedView(this.mContext, this.mRoot, renderThread);
            this.mCustomView.setFocusable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            addView(this.mCustomView, params);
        }
    }

    protected int getTypeId() {
        return 1;
    }

    protected void updateCurTime() {
        super.updateCurTime();
        // This refresh runs even when the scene failed to load. An empty name triggers
        // updateCity(false) before the scene checks.
        String cityName = getCurrentCityName();
        if (TextUtils.isEmpty(cityName)) {
            updateCity(false);
            getCurrentCityName();
        }
        if (this.mRoot == null) {
            return;
        }
        // On the first tick mCityId is null, so any non-empty mPid is pushed. If both are null,
        // TextUtils.equals treats them as equal and nothing is sent.
        if (!TextUtils.equals(this.mCityId, this.mPid)) {
            updateCity();
        }
        boolean is24Format = DateFormat.is24HourFormat(this.mContext);
        // The flag is written into the variable only when it flips. The "next_city" command is
        // sent then as well, so the scene re-evaluates with the new format.
        if (this.mIs24 != is24Format) {
            this.mVarIs24.set(is24Format ? 1.0D : 0.0D);
            this.mRoot.onCommand("next_city");
        }
        this.mIs24 = is24Format;

        this.mRoot.requestUpdate();
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mCustomView != null) {
            this.mCustomView.cleanUp();
        }
    }

    /**
     * The command is sent while holding the root's monitor, the same lock onResume takes. This
     * relies on onCreate having run, because resManager is set only there.
     */
    public void onPause() {
        super.onPause();
        if (this.mRoot != null) {
            synchronized (this.mRoot) {
                this.mRoot.onCommand("pause");
            }
        }
        if (this.mCustomView != null) {
            this.mCustomView.invalidate();
            this.mCustomView.onPause();
        }
        this.resManager.checkCache();
    }

    public void onResume() {
        super.onResume();
        if (this.mRoot != null) {
            synchronized (this.mRoot) {
                this.mRoot.onCommand("resume");
            }
        }
        if (this.mCustomView != null) {
            this.mCustomView.onResume();
        }
    }

    public void onStart() {
        super.onStart();
        // Resumes the thread from RenderThread.globalThread(), the same one the view was built
        // with in onCreate. onStop pauses it again.
        RenderThread.globalThread().setPaused(false);
    }

    public void onStop() {
        super.onStop();
        RenderThread.globalThread().setPaused(true);
    }

    public void onEditDisable() {
        super.onEditDisable();
    }

    public void onEditNormal() {
        super.onEditNormal();
    }

    public void onAdded() {
        super.onAdded();
    }

    public void onDeleted() {
        super.onDeleted();
        if (this.mCustomView != null) {
            this.mCustomView.cleanUp();
        }
    }

    /**
     * Returns true for the four known tags and false for any other. In edit mode every button-up
     * is reported as handled without side effects.
     */
    private ButtonScreenElement.ButtonActionListener mListener = new ButtonScreenElement.ButtonActionListener() {
        public boolean onButtonUp(String tag) {
            boolean ret = true;
            // In edit mode the event is consumed without any action
            if (isInEdit()) {
                return ret;
            }
            if (TextUtils.equals("button1", tag)) {
                Intent it = new Intent("android.intent.action.MAIN");
                it.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
                LauncherApplication.startActivity(Weather_2x4_custom.this.getContext(), it);
            } else if (TextUtils.equals("button2", tag)) {
                Intent it = new Intent("android.intent.action.MAIN");
                it.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
                LauncherApplication.startActivity(Weather_2x4_custom.this.getContext(), it);
            } else if (TextUtils.equals("button3", tag)) {
                // Without the weather app, this opens the market. Otherwise the city is refreshed
                // and then pushed into the scene at once, instead of waiting for the next time
                // update.
                if (!isWeatherAppInstalled()) {
                    gotoMarket();
                } else {
                    updateCity(false);
                    updateCity();
                }
            } else if (TextUtils.equals("button4", tag)) {
                gotoWeather();
            } else {
                ret = false;
            }
            return ret;
        }

        // Down, double-click and long-click events are never consumed here.
        public boolean onButtonDown(String tag) {
            return false;
        }

        public boolean onButtonDoubleClick(String tag) {
            return false;
        }

        public boolean onButtonLongClick(String tag) {
            return false;
        }
    };

    /**
     * Writes mPid into "city_id", sends "next_city" and records the id so updateCurTime can detect
     * the next change. It is reached only with a loaded root: updateCurTime checks mRoot first,
     * and the listener is attached only to elements of a loaded root.
     */
    private void updateCity() {
        this.mVarCityId.set(this.mPid);
        this.mRoot.onCommand("next_city");
        this.mCityId = this.mPid;
    }
}
