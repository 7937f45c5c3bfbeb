/*
 * Adapts MiEvent to the MiEventStub interface. Each stub call is forwarded to the wrapped miEvent
 * and returns this stub for chaining. The wrapper starts empty, and init or
 * MiSightImpl.constructEvent must set miEvent first. Until then the guarded add methods do
 * nothing. Stub arguments used for nesting are cast to MiEventImpl and unwrapped.
 */
package com.miui.misight;

import java.io.PrintWriter;

public class MiEventImpl extends MiEventStub{

    /**
     * Public so that MiSightImpl can assign it on construction and read it back when sending.
     */
    public MiEvent miEvent = null;

    @Override
    public int getEventId() {
        // Defers to MiEventStub while no event has been created.
        if(miEvent != null) return miEvent.getEventId();
        return super.getEventId();
    }

    @Override
    public MiEventStub init(int eventID) {
        // Replaces any earlier wrapped event, so fields added before a second init are discarded.
        miEvent = new MiEvent(eventID);
        return this;
    }

    @Override
    public MiEventStub addInt(String name, int value) {
        if(miEvent != null) miEvent.addInt(name, value);
        return this;
    }

    public MiEventStub addShort(String name, short value) {
        if(miEvent != null) miEvent.addShort(name, value);
        return this;
    }

    @Override
    public MiEventStub addLong(String name, long value) {
        if(miEvent != null) miEvent.addLong(name, value);
        return this;
    }

    public MiEventStub addFloat(String name, float value) {
        if(miEvent != null) miEvent.addFloat(name, value);
        return this;
    }

    @Override
    public MiEventStub addBool(String name, boolean value) {
        if(miEvent != null) miEvent.addBool(name, value);
        return this;
    }

    @Override
    public MiEventStub addStr(String name, String value) {
        if(miEvent != null) miEvent.addStr(name, value);
        return this;
    }

    /**
     * The value must be a MiEventImpl, or the cast throws; a null value adds nothing. miEvent must
     * already be set.
     */
    public MiEventStub addMiEvent(String name, MiEventStub value) {
        if(value != null) {
            MiEventImpl impl = (MiEventImpl) value;
            miEvent.addMiEvent(name, impl.miEvent);
        }
        return this;
    }

    public MiEventStub addIntArray(String name, int[] array) {
        if(miEvent != null) miEvent.addIntArray(name, array);
        return this;
    }

    public MiEventStub addShortArray(String name, short[] array) {
        if(miEvent != null) miEvent.addShortArray(name, array);
        return this;
    }

    public MiEventStub addLongArray(String name, long[] array) {
        if(miEvent != null) miEvent.addLongArray(name, array);
        return this;
    }

    public MiEventStub addFloatArray(String name, float[] array) {
        if(miEvent != null) miEvent.addFloatArray(name, array);
        return this;
    }

    public MiEventStub addBoolArray(String name, boolean[] array) {
        if(miEvent != null) miEvent.addBoolArray(name, array);
        return this;
    }

    public MiEventStub addStrArray(String name, String[] array) {
        if(miEvent != null) miEvent.addStrArray(name, array);
        return this;
    }

    /**
     * Unwraps the stubs into a parallel array. Null stubs, and stubs whose miEvent was never set,
     * leave null slots that MiEvent.addMiEventArray skips. The array and miEvent must be non-null.
     */
    public MiEventStub addMiEventArray(String name, MiEventStub[] array) {
        MiEvent[] objects = new MiEvent[array.length];
        for(int i = 0; i < array.length; i++) {
            MiEventImpl impl = (MiEventImpl) array[i];
            if(impl != null)
                objects[i] = impl.miEvent;
        }

        miEvent.addMiEventArray(name, objects);
        return this;
    }

    @Override
    public String getMiEventStr() {
        if(miEvent != null) return miEvent.getMiEventStr();
        return super.getMiEventStr();
    }

    /**
     * The wrapped event must already exist.
     */
    public void dump(PrintWriter printWriter) {
       miEvent.dump(printWriter);
    }
}
