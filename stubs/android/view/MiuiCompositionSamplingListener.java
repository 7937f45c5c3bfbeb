package android.view;

import android.graphics.GraphicBuffer;

import java.util.concurrent.Executor;

/** Stand-in for the OS compositor sampling listener: gets sampled buffers on its executor once registered. */
public abstract class MiuiCompositionSamplingListener {
    private final Executor mExecutor;

    public MiuiCompositionSamplingListener(Executor executor) {
        mExecutor = executor;
    }

    public Executor getExecutor() {
        return mExecutor;
    }

    public abstract void onSampleCollected(GraphicBuffer buffer);
}
