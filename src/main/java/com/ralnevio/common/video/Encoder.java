package com.ralnevio.common.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.ralnevio.common.utils.RegulaLog;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Encodes NV21 camera frames into an H.264 mp4 file with the device's MediaCodec and MediaMuxer.
 * Encoding runs in the background from the first frame on; finish() ends the stream, and the
 * listener then gets status 1 (finished) or 3 (error) with the file's path on the main thread.
 */
public class Encoder {

    public interface EncoderListener {
        void videoEncodingFinished(int status, String path);
    }

    private static final String MIME_TYPE = "video/avc";
    /**
     * Only declared to the codec; the timestamps come from the clock, so the file plays at the
     * rate frames actually came.
     */
    private static final int FRAME_RATE = 30;
    /**
     * Ten milliseconds.
     */
    private static final long TIMEOUT_US = 10000;

    private static final class Frame {
        final byte[] data;
        final long timeUs;

        Frame(byte[] data, long timeUs) {
            this.data = data;
            this.timeUs = timeUs;
        }
    }

    private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    private final String path;
    private final int width;
    private final int height;
    /**
     * Timestamps count from construction, so the first frame's time is its delay since then.
     */
    private final long startNs = System.nanoTime();

    public Encoder(@NonNull String path, int width, int height, @NonNull EncoderListener listener) {
        this.path = path;
        this.width = width;
        this.height = height;
        // Its own thread pool: the serial executor would hold back the recognition tasks.
        new EncodingTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queues a copy of an NV21 frame of the encoder's size; the caller may reuse the array.
     */
    public void encodeFrame(@NonNull byte[] nv21) {
        int luma = width * height;
        // 1.5 bytes a pixel: 1280 x 720 gives 1,382,400. A shorter nv21 array throws here.
        byte[] nv12 = new byte[luma * 3 / 2];
        System.arraycopy(nv21, 0, nv12, 0, luma);
        // The encoder takes semi-planar U,V pairs; NV21 stores them as V,U.
        for (int i = luma; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        // The queue has no bound, so adding never blocks the camera thread; frames wait in memory
        // until the encoder takes them.
        frames.add(new Frame(nv12, (System.nanoTime() - startNs) / 1000));
    }

    /**
     * Ends the stream; the listener is called once the file is written.
     */
    public void finish() {
        // A frame without data marks the end; nothing queued after it is read.
        frames.add(new Frame(null, (System.nanoTime() - startNs) / 1000));
    }

    private class EncodingTask extends AsyncTask<Void, Void, Integer> {
        private final EncoderListener listener;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private MediaMuxer muxer;
        /**
         * -1 until the codec reports its output format.
         */
        private int track = -1;

        EncodingTask(EncoderListener listener) {
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            MediaCodec codec = null;
            try {
                // A path without a parent folder throws here and ends with status 3.
                new File(path).getParentFile().mkdirs();
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                // Four bits a pixel each second: 1280 x 720 gives 3,686,400 bits per second.
                format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
                // A key frame every second.
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                codec = MediaCodec.createEncoderByType(MIME_TYPE);
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                // The muxer is started only in drain, once the track is known.
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                Frame frame;
                do {
                    frame = frames.take();
                    int index;
                    // While no input buffer is free, taking out encoded output frees one.
                    while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                        drain(codec, false);
                    }
                    if (frame.data == null) {
                        codec.queueInputBuffer(index, 0, 0, frame.timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        // A frame larger than the input buffer throws and ends with status 3.
                        codec.getInputBuffer(index).put(frame.data);
                        codec.queueInputBuffer(index, 0, frame.data.length, frame.timeUs, 0);
                    }
                    drain(codec, frame.data == null);
                } while (frame.data != null);
                // Reached only after the end-of-stream buffer has been written.
                muxer.stop();
                return 1;
            } catch (Exception e) {
                RegulaLog.e(e);
                return 3;
            } finally {
                if (codec != null) {
                    // Released after success and after failure alike.
                    codec.release();
                }
                if (muxer != null) {
                    muxer.release();
                }
            }
        }

        /**
         * Writes the encoded output to the muxer; at the end of the stream it waits for the last
         * buffer, otherwise it returns as soon as no output is ready.
         */
        private void drain(MediaCodec codec, boolean endOfStream) {
            while (true) {
                // At the end each try waits up to 10 ms until the last buffer; otherwise it only
                // polls.
                int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The track must be added before the muxer starts and before the first sample
                    // is written.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    // Codec config data travels in the output format, so it is not written as a
                    // sample.
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (!endOfStream) {
                    return;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // Called on the main thread.
            listener.videoEncodingFinished(status, path);
        }
    }
}
