/*
 * Checks that MiuiStubRegistry resolves MiuiDownscaleStub to a MiuiDownscaleImpl and caches it. It
 * also checks that the implementation scales motion values and pixel dimensions but leaves dip
 * dimensions unchanged.
 */
package com.miui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.downscale.MiuiDownscaleImpl;
import android.downscale.MiuiDownscaleStub;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OS finds the app's implementation of a stub through the stub's {@code $$} manifest. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkStubRegistryTest {

    @Test
    public void stubLookupReachesTheImplementationInTheTree() {
        MiuiDownscaleStub stub = MiuiStubRegistry.get(MiuiDownscaleStub.class);
        assertTrue(stub instanceof MiuiDownscaleImpl);
        // A repeated lookup returns the same instance, while passing false yields a different one.
        assertSame(stub, MiuiStubRegistry.get(MiuiDownscaleStub.class));
        assertNotSame(stub, MiuiStubRegistry.get(MiuiDownscaleStub.class, false));

        stub.setOverrideInvertedScale(0.5f, 1f);
        // After setOverrideInvertedScale(0.5f, 1f), a motion value of 100 comes back as 50.
        assertEquals(50f, stub.applyMotionEventScaleIfNeeded(100f), 0f);
        int px = TypedValue.createComplexDimension(10f, TypedValue.COMPLEX_UNIT_PX);
        int dp = TypedValue.createComplexDimension(10f, TypedValue.COMPLEX_UNIT_DIP);
        // A 10px complex dimension must become 5px. The 0.01 tolerance allows for the limited
        // precision of the complex encoding. The 10dip value must come back bit for bit unchanged.
        assertEquals(5f, TypedValue.complexToFloat(stub.applyDimensionScaleIfNeeded(px)), 0.01f);
        assertEquals(dp, stub.applyDimensionScaleIfNeeded(dp));
    }
}
