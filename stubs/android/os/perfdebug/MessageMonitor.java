package android.os.perfdebug;

import android.os.Message;
import android.view.InputEvent;

import java.util.List;

/** Stand-in for the OS's per-looper message monitor, which the OS's Looper hands out. */
public interface MessageMonitor {
    Message getRunningMessage();

    long getRunningMessageDuration();

    String getRunningMessageInfo();

    InputEvent getRunningEvent();

    long getRunningEventDuration(InputEvent event);

    String getLongestMessageInPeriod(long endTime, long period);

    List<String> getHistoryMsgInfoStringInPeriod(long endTime, long period);

    List<String> getHistoryLongMessagesInfoInPeriod(long endTime, long period);
}
