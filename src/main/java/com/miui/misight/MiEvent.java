/*
 * Builds one event as a JSON object. Each add method stores a named value in the shared JSONObject
 * and returns the same instance, so calls can be chained. getMiEventStr or dump then renders
 * everything added so far. The id and creation time are fixed in the constructor. JSON errors are
 * caught per call and logged through printStackTrace, and the chain continues with that field
 * missing.
 */
package com.miui.misight;

import android.util.Log;

import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiEvent{
    /**
     * Holds every added field by name. Adding a name that is already present replaces the earlier
     * value, so the last add of a name wins.
     */
    private JSONObject mMiEvent = new JSONObject();

    /**
     * Wall-clock creation time in milliseconds since the epoch.
     */
    private long mTimestamp;
    private int mEventId;
    private long mTraceId;


    public MiEvent(int id) {
        this.mEventId = id;
        this.mTimestamp = System.currentTimeMillis();

    }

    public int getEventId() {
        return mEventId;
    }

    /**
     * Here JSONException arises only for a null name. The field is then skipped and this instance
     * is still returned.
     */
    public MiEvent addInt(String name, int value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
           printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addShort(String name, short value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
           printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addLong(String name, long value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * A NaN or infinite value makes put throw JSONException, so the field is left out.
     */
    public MiEvent addFloat(String name, float value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
           printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addBool(String name, boolean value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addStr(String name, String value) {
        try {
            this.mMiEvent.put(name, value);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * A null value adds nothing, which leaves any existing field of that name in place.
     */
    public MiEvent addMiEvent(String name, MiEvent value) {
        try {
            if (null != value) {
                this.mMiEvent.put(name, value.mMiEvent);
            }
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * Elements go into a fresh JSONArray in index order, and an empty array stores []. The array
     * must be non-null, since only JSONException is caught.
     */
    public MiEvent addIntArray(String name, int[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
            this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addShortArray(String name, short[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
           this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addLongArray(String name, long[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
            this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * Each float is widened to double. A NaN or infinite element throws, which drops the whole
     * array field, not just that element.
     */
    public MiEvent addFloatArray(String name, float[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
            this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addBoolArray(String name, boolean[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
           this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    public MiEvent addStrArray(String name, String[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                jArrays.put(array[i]);
            }
            this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * Null entries are skipped, so the stored array can be shorter than the input: [a, null, b]
     * stores two objects.
     */
    public MiEvent addMiEventArray(String name, MiEvent[] array) {
        try {
            JSONArray jArrays = new JSONArray();
            for (int i =0; i <array.length; i++){
                if (null != array[i]) {
                    jArrays.put(array[i].mMiEvent);
                }
            }
            this.mMiEvent.put(name, jArrays);
        } catch (JSONException ex) {
            printStackTrace(ex);
        }

        return this;
    }

    /**
     * Logs at error level with the method name taken from the exception's second stack frame, then
     * prints the full trace.
     */
    private void printStackTrace(Exception ex){
        Log.e("MiSight:", ex.getStackTrace()[1].getMethodName() + " add param Error.");
        ex.printStackTrace();
    }

    /**
     * Returns compact JSON text; for example, addInt("n", 3) alone yields {"n":3}.
     */
    public String getMiEventStr(){
        return (null != mMiEvent) ? mMiEvent.toString() : null;
    }

    /**
     * Writes three lines: the event id, a "paras: " label and the JSON text.
     */
    public void dump(PrintWriter printWriter) {
        printWriter.println("EventID: " + mEventId);
        printWriter.println("paras: ");
        printWriter.println(getMiEventStr());
    }
}
