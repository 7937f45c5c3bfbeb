/*
 * Chooses, once per instance, a fixed table of ints for the running device and forwards perf lock
 * and power hint calls to an MTKBoostFramework. The constructor builds the framework and then uses
 * the device name read from the ro.product.device system property to pick one of the static
 * tables. getBoostParamByDevice later hands that table out unchanged. Every forwarding method logs
 * a debug line and returns whatever the framework returns, except that perfLockReleaseHandler
 * filters out non-positive handles. The chosen table and the framework object are the only state,
 * and neither changes after construction.
 */
package android.perf;

import android.os.SystemProperties;
import android.util.Log;

public class PerfMTKStubImpl implements PerfMTKStub {
    public static final String TAG = "PerfMTKStubImpl";
    /**
     * Created in the constructor and used by all four forwarding methods, none of which checks it
     * for null.
     */
    private MTKBoostFramework mBoost = null;
    /**
     * Field initialisers run before the constructor body, so initBoostParamByDevice always sees
     * this already read. It is read only once, so a later change to the property has no effect on
     * this instance.
     */
    private final String productName = SystemProperties.get("ro.product.device");
    /**
     * Each table is a flat int array written two values per row. Lengths differ, from 4 ints
     * (Matisse) to 12 (Pearl), so code reading a table cannot assume a fixed size.
     */
    private static final int[] mFBoostParamValDefault = new int[]{
        0x400000, 1000000,
        0x400100, 1000000,
        0x400200, 1000000,
    };
    private static final int[] mFBoostParamValMatisse = new int[]{
        0x400000, 1000000,
        0x400100, 1000000,
    };
    private static final int[] mFBoostParamValDaumier = new int[]{
        0x400000, 1000000,
        0x400100, 1000000,
        0xc00000, 39,
    };
    /**
     * Rubens holds the same values as the default table but is a separate array object.
     */
    private static final int[] mFBoostParamValRubens = new int[]{
        0x400000, 1000000,
        0x400100, 1000000,
        0x400200, 1000000,
    };
    private static final int[] mFBoostParamValXaga = new int[]{
        0x400000, 1300000,
        0x400100, 1000000,
        0x400200, 1000000,
        0xc00000, 6,
    };
    private static final int[] mFBoostParamValAres = new int[]{
        0x400000, 1450000,
        0x400100, 1046000,
        0x400200, 1108000,
        0X1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValPissarro = new int[]{
        0x400000, 1407000,
        0x400100, 1300000,
        0x1000000, 18,
        0xc00000, 20,
    };
    private static final int[] mFBoostParamValRock = new int[]{
        0x400000, 1500000,
        0x400100, 1600000,
        0X1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValBiloba = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0X1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValEvergo = new int[]{
        0x400000, 2000000,
        0x400100, 2400000,
        0x1000000, 0,
        0xc00000, 0,
    };
    /**
     * Biloba, Selene, Fire, Light and Tides hold equal values yet stay distinct arrays, so editing
     * one table leaves the other device groups unchanged.
     */
    private static final int[] mFBoostParamValSelene = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValViva = new int[]{
        0x400000, 2000000,
        0x400100, 2433000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValFire = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0X1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValPearl = new int[]{
        0x400000, 2000000,
        0x400100, 1000000,
        0x400200, 1000000,
        0X1000000, 0,
        0xc00000, 0,
        0x1430100, 8,
    };
    private static final int[] mFBoostParamValLight = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValRuby = new int[]{
        0x400000, 1503000,
        0x400100, 1660000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValTides = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValAir = new int[]{
        0x400000, 1800000,
        0x400100, 2200000,
        0xc00000, 6,
    };
    private static final int[] mFBoostParamValMalachite = new int[]{
        0x400000, 1500000,
        0x400100, 1700000,
        0x1000000, 0,
        0xc00000, 0,
    };
    private static final int[] mFBoostParamValRodin = new int[]{
        0x400000, 500000,
        0x400100, 1200000,
        0x400200, 1200000,
    };
    /**
     * Spark ends with a row whose first value appears in no other table, and it serves both the
     * flare and spark devices.
     */
    private static final int[] mFBoostParamSpark = new int[]{
        0x400000, 1800000,
        0x400100, 2000000,
        0x1000000, 0,
        0xc00000, 0,
        0x10000700, 16129,
    };
    /**
     * Points at one of the shared static arrays rather than a copy, or is null for rothko. It is
     * set once in the constructor and never reassigned.
     */
    private int[] mFBoostParamVal = null;

    /**
     * The selection step does not use mBoost, but both steps finish here, so no method sees an
     * instance without a framework or a chosen table.
     */
    public PerfMTKStubImpl() {
        mBoost = new MTKBoostFramework();
        initBoostParamByDevice();
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the table
     * for every instance in the process. For rothko it returns null and nothing is logged.
     */
    public int[] getBoostParamByDevice() {
        if (mFBoostParamVal != null) {
            Log.d(TAG, "getBoostParamByDevice: mFBoostParamVal = " + mFBoostParamVal.toString());
        }
        return mFBoostParamVal;
    }

    /**
     * The timeout and the varargs list pass through unchanged, and the result is the framework's
     * own return value.
     */
    public int perfLockAcquire(int timeout, int... list) {
        Log.d(TAG, "perfLockAcquire");
        return mBoost.perfLockAcquire(timeout, list);
    }

    /**
     * Maps the device name to a table with a string switch in which several names share one table.
     * For example, xagapro and xagaproin both get the four-row Xaga table.
     */
    private void initBoostParamByDevice() {
        Log.d(TAG, "initBoostParamByDevice");
        // A switch on a null String throws NullPointerException, so the null case is handled here
        // and falls back to the default table.
        if (productName == null) {
            mFBoostParamVal = mFBoostParamValDefault;
        } else {
            switch (productName) {
                case "matisse":
                    mFBoostParamVal = mFBoostParamValMatisse;
                    break;
                case "rubens":
                    mFBoostParamVal = mFBoostParamValRubens;
                    break;
                case "xaga":
                case "xagain":
                case "xagapro":
                case "xagaproin":
                    mFBoostParamVal = mFBoostParamValXaga;
                    break;
                case "aresin":
                case "ares":
                case "chopin":
                case "amber":
                    mFBoostParamVal = mFBoostParamValAres;
                    break;
                case "daumier":
                    mFBoostParamVal = mFBoostParamValDaumier;
                    break;
                case "pissarropro":
                case "pissarroinpro":
                case "pissarroin":
                case "pissarro":
                    mFBoostParamVal = mFBoostParamValPissarro;
                    break;
                case "rock":
                case "stone":
                case "camellian":
                case "camellia":
                    mFBoostParamVal = mFBoostParamValRock;
                    break;
                case "flare":
                case "spark":
                    mFBoostParamVal = mFBoostParamSpark;
                    break;
                case "rosemary":
                case "secret":
                case "maltose":
                case "biloba":
                    mFBoostParamVal = mFBoostParamValBiloba;
                    break;
                case "evergreen":
                case "opal":
                case "gold":
                case "iron":
                case "evergo":
                    mFBoostParamVal = mFBoostParamValEvergo;
                    break;
                case "earth":
                case "gale":
                case "gust":
                case "selene":
                case "aether":
                    mFBoostParamVal = mFBoostParamValSelene;
                    break;
                case "viva":
                case "vida":
                case "miel":
                case "fleur":
                case "emerald":
                    mFBoostParamVal = mFBoostParamValViva;
                    break;
                case "fire":
                case "heat":
                    mFBoostParamVal = mFBoostParamValFire;
                    break;
                case "pearl":
                    mFBoostParamVal = mFBoostParamValPearl;
                    break;
                case "ruby":
                case "rubypro":
                case "rubyplus":
                    mFBoostParamVal = mFBoostParamValRuby;
                    break;
                case "light":
                case "thunder":
                case "lightcm":
                    mFBoostParamVal = mFBoostParamValLight;
                    break;
                case "moon":
                case "tides":
                    mFBoostParamVal = mFBoostParamValTides;
                    break;
                case "atmos":
                case "air":
                    mFBoostParamVal = mFBoostParamValAir;
                    break;
                case "rothko":
                    // rothko is the one listed name that gets no table, so getBoostParamByDevice
                    // returns null for it and callers must allow for that.
                    mFBoostParamVal = null;
                    break;
                case "malachite":
                    mFBoostParamVal = mFBoostParamValMalachite;
                    break;
                case "rodin":
                    mFBoostParamVal = mFBoostParamValRodin;
                    break;
                // Any name not listed above uses the three-row default table.
                default:
                    mFBoostParamVal = mFBoostParamValDefault;
                    break;
            }
        }
    }
    /**
     * Releases through the framework's perfLockRelease, which takes no handle.
     */
    public int perfLockRelease() {
        Log.d(TAG, "perfLockRelease");
        return mBoost.perfLockRelease();
    }

    /**
     * Hint and data go to the framework unchanged, with no range check here.
     */
    public int mtkPowerHint(int hint, int data) {
        Log.d(TAG, "mtkPowerHint");
        return mBoost.mtkPowerHint(hint, data);
    }

    public int perfLockReleaseHandler(int handle) {
        Log.d(TAG, "perfLockReleaseHandler: " + handle);
        // Only positive handles reach the framework. A handle of 0 or a negative one such as -5
        // returns -1 without any call.
        if (handle > 0) {
            return mBoost.perfLockReleaseHandler(handle);
        }
        return -1;
    }
}
