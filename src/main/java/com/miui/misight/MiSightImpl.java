/*
 * Bridges stub calls to MiSight. constructEvent wraps the event MiSight builds in a new
 * MiEventImpl, and sendEvent unwraps such a wrapper back to its event; a null stub is ignored.
 */
package com.miui.misight;

import android.util.Log;

import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "com.miui.misight.MiSightStub$$")
public class MiSightImpl extends MiSightStub {
    @Override
    public void sendEvent(MiEventStub eventStub){
        if(eventStub != null) {
            MiEventImpl event = (MiEventImpl) eventStub;
            MiSight.sendEvent(event.miEvent);
        }
    }

    @Override
    public MiEventStub constructEvent(int eventId, Object... object){
        Log.d("MiSightImpl:"," constructEvent id="+eventId);
        MiEventImpl event =new MiEventImpl();
        event.miEvent = MiSight.constructEvent(eventId,object);
        return event;
    }
}
