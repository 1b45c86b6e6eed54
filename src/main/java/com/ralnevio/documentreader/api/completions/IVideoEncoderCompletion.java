package com.ralnevio.documentreader.api.completions;

import java.io.File;

/**
 * Told where the processing video of a capture session was written.
 */
public interface IVideoEncoderCompletion {
    /**
     * sessionId names the capture session the video file belongs to.
     */
    void onVideoEncoded(String sessionId, File videoFile);
}
