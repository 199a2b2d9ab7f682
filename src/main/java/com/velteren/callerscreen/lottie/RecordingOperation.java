/*
 * Records frames one at a time: it takes each frame from a FrameCreator, hands it to a Recorder
 * and reports the creator's progress to a RecordListener, stopping when the creator says it has
 * ended.
 */
package com.velteren.callerscreen.lottie;

import org.jetbrains.annotations.NotNull;

public final class RecordingOperation {
    private final Recorder recorder;
    private final FrameCreator frameCreator;
    private final RecordListener listener;

    public interface RecordListener {
        void onRecordProgress(int progress);

        void onFinish();
    }

    public RecordingOperation(@NotNull Recorder recorder, @NotNull FrameCreator frameCreator,
                              @NotNull RecordListener listener) {
        this.recorder = recorder;
        this.frameCreator = frameCreator;
        this.listener = listener;
    }

    private boolean isRecording() {
        return !frameCreator.hasEnded();
    }

    /**
     * Blocks the calling thread for the whole loop. end() is called before onFinish(), so the
     * listener hears of completion only after recorder.end() has returned.
     */
    public final void start() {
        while (isRecording()) {
            recorder.nextFrame(frameCreator.generateFrame());
            listener.onRecordProgress(frameCreator.progress());
        }
        recorder.end();
        listener.onFinish();
    }


}
