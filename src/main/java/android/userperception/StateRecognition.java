/*
 * Integer state-type ids used with UserPerceptionManager: small values for sensor detections,
 * values from 10000001 upward for recognized places, plus two result codes.
 */
package android.userperception;

/**
 * @hide
 * StateRecognition常量适配类
 */
public class StateRecognition {

    public static final int SENSOR_HAND_DETECT = 1;
    public static final int SENSOR_SCREEN_DOWN = 2;
    public static final int SENSOR_DRIVING_DETECT = 3;
    public static final int SENSOR_ELEVATOR_DETECT = 4;
    public static final int SENSOR_ACTIVITY_DETECT = 5;
    public static final int SENSOR_MOVEMENT_DETECT = 6;
    /**
     * Only these AI_ types map to an AICR capability in UserPerceptionManager.getCapacity; the
     * SENSOR_ types map to none.
     */
    public static final int AI_SUBWAY_DETECT = 10000001;
    public static final int AI_AIRPORT_DETECT = 10000002;
    public static final int AI_HIGHSPEED_RAILWAY_DETECT = 10000003;
    public static final int AI_RAILWAY_DETECT = 10000004;
    public static final int AI_SERVICEZONE_DETECT = 10000005;
    public static final int AI_HOME_DETECT = 10000006;
    public static final int AI_COMPANY_DETECT = 10000007;

    public static final int RESULT_OK = 0;
    /**
     * UserPerceptionManager.registerListener returns this when its binder call throws.
     */
    public static final int RESULT_SERVER_REMOTE_EXCEPTION = -100;
}
