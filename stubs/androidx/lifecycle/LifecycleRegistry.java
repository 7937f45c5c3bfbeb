package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the androidx LifecycleRegistry (lifecycle-runtime, not served): keeps a state and
 * steps each observer through the events between its state and the new one.
 */
public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner mOwner;
    private final Map<LifecycleObserver, ObserverWithState> mObservers = new LinkedHashMap<>();
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        mOwner = provider;
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    public void setCurrentState(State state) {
        moveToState(state);
    }

    public void markState(State state) {
        setCurrentState(state);
    }

    public void handleLifecycleEvent(Event event) {
        moveToState(event.getTargetState());
    }

    private void moveToState(State next) {
        if (mState == next) {
            return;
        }
        mState = next;
        List<ObserverWithState> observers = new ArrayList<>(mObservers.values());
        for (ObserverWithState observer : observers) {
            if (mObservers.containsValue(observer)) {
                observer.moveTo(mState);
            }
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (mObservers.containsKey(observer)) {
            return;
        }
        ObserverWithState wrapped = new ObserverWithState(observer,
                mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        mObservers.put(observer, wrapped);
        wrapped.moveTo(mState);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        mObservers.remove(observer);
    }

    public int getObserverCount() {
        return mObservers.size();
    }

    private final class ObserverWithState {
        private final LifecycleEventObserver mObserver;
        private State mObserverState;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            mObserver = Lifecycling.lifecycleEventObserver(observer);
            mObserverState = initialState;
        }

        void moveTo(State target) {
            while (mObserverState.compareTo(target) < 0) {
                Event event = Event.upFrom(mObserverState);
                if (event == null) {
                    return;
                }
                mObserverState = event.getTargetState();
                mObserver.onStateChanged(mOwner, event);
            }
            while (mObserverState.compareTo(target) > 0) {
                Event event = Event.downFrom(mObserverState);
                if (event == null) {
                    mObserverState = target;
                    return;
                }
                mObserverState = event.getTargetState();
                mObserver.onStateChanged(mOwner, event);
            }
        }
    }
}
