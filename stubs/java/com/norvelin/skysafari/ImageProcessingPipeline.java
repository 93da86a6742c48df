/*
 * Stand-in for the image-processing library of the Origin edition (its IImageProcessingPipeline
 * with AI noise reduction, deconvolution, gradient removal and auto-crop), which is not in the
 * tree. It does the plain parts: it reads captures, stretches them (black point at the background
 * level, then a power curve set by the strength), applies exposure, contrast and saturation with a
 * colour matrix and sharpening with a 3x3 kernel, and encodes replay videos as H.264 MP4 with
 * MediaCodec and MediaMuxer. The AI steps are not done, so their flags change nothing.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the asynchronous editing calls and the replay encoding one at a time on a single background
 * thread, then delivers each result to its callback on the main looper; the two calls that return
 * a Bitmap work on the caller's thread. Stretching maps every colour channel through one 256-entry
 * curve built per image. Sharpening leaves the one-pixel border unchanged. The encoder draws each
 * readable capture onto the codec's input surface, skips unreadable ones, and stamps frames
 * 1,000,000 / 2 = 500,000 µs apart.
 */
public class ImageProcessingPipeline implements IImageProcessingPipeline {

    private static final int REPLAY_FRAMES_PER_SECOND = 2;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public Bitmap processUIImage(File snapshotFile, boolean autoCrop, float stretchStrength, float stretchBackground,
                                 boolean removeGradient, boolean deconvolveImage, boolean reduceNoise, AsyncTask runningTask) throws Exception {
        Bitmap image = BitmapFactory.decodeFile(snapshotFile.getAbsolutePath());
        if (image == null) {
            throw new IOException("Cannot read " + snapshotFile.getName());
        }
        return stretch(image, stretchStrength, stretchBackground);
    }

    @Override
    public void processUIImage(final Bitmap rgbData, boolean autoCrop, final float adjustExposureAmount, final float adjustContrastAmount,
                               boolean removeGradients, boolean deconvolveImage, boolean reduceNoise, final ImageProcessingCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = adjustUIImage(rgbData, adjustExposureAmount, adjustContrastAmount, DEFAULT_SATURATION, DEFAULT_SHARPENING);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, null);
                    }
                });
            }
        });
    }

    @Override
    public Bitmap adjustUIImage(Bitmap rgb, float adjustExposureAmount, float adjustContrastAmount, float adjustSaturationAmount, float adjustSharpnessAmount) {
        // Exposure scales brightness by 2^(exposure - default); contrast scales about mid-grey.
        float scale = (float) Math.pow(2.0, adjustExposureAmount - DEFAULT_EXPOSURE) * adjustContrastAmount / DEFAULT_CONTRAST;
        float offset = 127.5f * (1.0f - adjustContrastAmount / DEFAULT_CONTRAST);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(adjustSaturationAmount / DEFAULT_SATURATION);
        matrix.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 }));
        Bitmap result = Bitmap.createBitmap(rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(rgb, 0, 0, paint);
        return (adjustSharpnessAmount > DEFAULT_SHARPENING) ? sharpen(result, adjustSharpnessAmount) : result;
    }

    @Override
    public void adjustUIImage(final Bitmap rgbData, final float adjustExposureAmount, final float adjustContrastAmount, final float adjustSaturationAmount,
                              final float adjustSharpnessAmount, final ImageProcessingCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = adjustUIImage(rgbData, adjustExposureAmount, adjustContrastAmount, adjustSaturationAmount, adjustSharpnessAmount);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, null);
                    }
                });
            }
        });
    }

    /**
     * Encodes the images, in list order, into the MP4 file named by title, two frames a second at
     * the first image's size; the callback gets the file, or null when nothing could be encoded.
     */
    @Override
    public void BuildReplayVideo(final ReplayCallback callback, final List<String> images, final String title) throws IOException {
        if (images.isEmpty()) {
            throw new IOException("No images to encode");
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File video = null;
                try {
                    video = encodeVideo(images, new File(title));
                } catch (Exception e) {
                    new File(title).delete();
                }
                final File result = video;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEncodingComplete(result);
                    }
                });
            }
        });
    }

    private static Bitmap stretch(Bitmap image, float strength, float background) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] curve = new int[256];
        double exponent = 1.0 - Math.min(Math.max(strength, 0.0f), 0.95f);
        for (int v = 0; v < 256; v++) {
            double x = Math.max(0.0, (v / 255.0 - background) / (1.0 - background));
            curve[v] = (int) Math.round(255.0 * Math.pow(x, exponent));
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (curve[(p >> 16) & 0xff] << 16) | (curve[(p >> 8) & 0xff] << 8) | curve[p & 0xff];
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap sharpen(Bitmap image, float amount) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] in = new int[width * height];
        image.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = in.clone();
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int result = in[i] & 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int centre = (in[i] >> shift) & 0xff;
                    int neighbours = ((in[i - 1] >> shift) & 0xff) + ((in[i + 1] >> shift) & 0xff)
                            + ((in[i - width] >> shift) & 0xff) + ((in[i + width] >> shift) & 0xff);
                    int v = Math.round(centre + amount * (4 * centre - neighbours));
                    result |= Math.min(255, Math.max(0, v)) << shift;
                }
                out[i] = result;
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    private static File encodeVideo(List<String> images, File output) throws IOException {
        Bitmap first = BitmapFactory.decodeFile(images.get(0));
        if (first == null) {
            throw new IOException("Cannot read " + images.get(0));
        }
        // The encoder needs even dimensions.
        int width = first.getWidth() & ~1;
        int height = first.getHeight() & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * width * height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, REPLAY_FRAMES_PER_SECOND);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = null;
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] track = { -1 };
            long[] frame = { 0 };
            Rect frameRect = new Rect(0, 0, width, height);
            for (String path : images) {
                Bitmap image = BitmapFactory.decodeFile(path);
                if (image == null) {
                    continue;
                }
                Canvas canvas = surface.lockHardwareCanvas();
                canvas.drawBitmap(image, null, frameRect, null);
                surface.unlockCanvasAndPost(canvas);
                drainEncoder(encoder, muxer, track, frame, false);
            }
            encoder.signalEndOfInputStream();
            drainEncoder(encoder, muxer, track, frame, true);
            surface.release();
            if (track[0] >= 0) {
                muxer.stop();
            }
            if (frame[0] == 0) {
                throw new IOException("No frames encoded");
            }
        } finally {
            encoder.release();
            if (muxer != null) {
                muxer.release();
            }
        }
        return output;
    }

    /**
     * Moves encoded frames to the muxer, stamping them one frame period apart; at the end of the
     * stream it waits for the encoder's last frame.
     */
    private static void drainEncoder(MediaCodec encoder, MediaMuxer muxer, int[] track, long[] frame, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track[0] = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track[0] >= 0) {
                    info.presentationTimeUs = frame[0]++ * 1000000L / REPLAY_FRAMES_PER_SECOND;
                    muxer.writeSampleData(track[0], data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
