/*
 * Wraps a boolean supplier so that it runs once: the first isEnabled call stores its answer as
 * ENABLED or DISABLED, and later calls return the stored answer. If the supplier throws, the state
 * stays UNKNOWN and the next call runs it again.
 */
package miui.stability;

import java.util.function.BooleanSupplier;

// 状態を初回の問い合わせ時に一度だけ評価し、その結果をキャッシュする
public class CachedState {
    private enum State {
        UNKNOWN,
        ENABLED,
        DISABLED
    }

    private State mState = State.UNKNOWN;
    private BooleanSupplier mUpdateStateFunc;

    public CachedState(BooleanSupplier updateStateFunc) {
        mUpdateStateFunc = updateStateFunc;
    }

    public boolean isEnabled() {
        if (mState == State.UNKNOWN) {
            mState = mUpdateStateFunc.getAsBoolean() ? State.ENABLED : State.DISABLED;
        }
        return mState == State.ENABLED;
    }
}
