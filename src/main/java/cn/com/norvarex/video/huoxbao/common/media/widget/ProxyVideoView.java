package cn.com.norvarex.video.huoxbao.common.media.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import cn.com.norvarex.video.huoxbao.common.media.IProxyVideoPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player view (vv_player): android.media.MediaPlayer drawing into this TextureView, with the
 * ijk listener types of IProxyVideoPlayer. States follow the ijk video view: -1 error, 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed. A prepared source starts by itself
 * unless pause() came after setVideoPath or the user paused; otherwise it waits in state 4.
 * The video is letterboxed to keep its aspect ratio. getBitmap() (from TextureView) returns the
 * shown frame, or null when nothing is drawn.
 */
public class ProxyVideoView extends TextureView implements IProxyVideoPlayer, TextureView.SurfaceTextureListener {

    private static final String TAG = "ProxyVideoView";

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private MediaPlayer mediaPlayer;
    private String path;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int seekWhenPrepared;
    private boolean pauseByUser;
    private boolean renderingStarted;
    private Surface surface;
    private int videoWidth;
    private int videoHeight;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    /**
     * What the listeners receive as their player.
     */
    private final IMediaPlayer handle = new PlayerHandle();

    public ProxyVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public ProxyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public ProxyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * Opens path (a URL or a file path) and plays it once prepared, from a pending seek if one is
     * set: the same video may come back under another cache proxy address.
     */
    @Override
    public void setVideoPath(String path) {
        this.path = path;
        targetState = STATE_PLAYING;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (path == null) {
            return;
        }
        renderingStarted = false;
        videoWidth = 0;
        videoHeight = 0;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handlePrepared(mp);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyTransform();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                setKeepScreenOn(false);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                dispatchError(what, extra);
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (mp != mediaPlayer) return true;
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Reported once per source.
                    if (renderingStarted) return true;
                    renderingStarted = true;
                }
                return onInfoListener != null && onInfoListener.onInfo(handle, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Cannot open " + path, e);
            dispatchError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void handlePrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        currentState = STATE_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        applyTransform();
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(handle);
        }
        if (seekWhenPrepared > 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (targetState == STATE_PLAYING && !pauseByUser) {
            start();
        } else if (currentState == STATE_PREPARED) {
            // Ready but held: resuming (state 4) starts it.
            currentState = STATE_PAUSED;
        }
    }

    private void dispatchError(int what, int extra) {
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        setKeepScreenOn(false);
        if (onErrorListener != null) {
            onErrorListener.onError(handle, what, extra);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            setKeepScreenOn(true);
            if (!renderingStarted && surface == null) {
                // Without a surface MediaPlayer renders nothing and never reports the first
                // frame, so playback starting stands for it.
                final MediaPlayer player = mediaPlayer;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (player == mediaPlayer && !renderingStarted && currentState == STATE_PLAYING) {
                            renderingStarted = true;
                            if (onInfoListener != null) {
                                onInfoListener.onInfo(handle, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                            }
                        }
                    }
                });
            }
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            currentState = STATE_PAUSED;
            setKeepScreenOn(false);
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /**
     * Frees the player and forgets the source and any pending seek.
     */
    @Override
    public void release() {
        releasePlayer();
        path = null;
        seekWhenPrepared = 0;
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
        setKeepScreenOn(false);
    }

    private void releasePlayer() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        currentState = STATE_IDLE;
        if (player != null) {
            try {
                player.reset();
            } catch (Exception ignored) {
            }
            player.release();
        }
    }

    @Override
    public void setSeekWhenPrepared(int msec) {
        seekWhenPrepared = msec;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Stops the player and reports an error to the error listener, as a failed load would.
     */
    @Override
    public void notifyError() {
        releasePlayer();
        dispatchError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    /**
     * A paused source is not auto-started when it becomes prepared.
     */
    @Override
    public void isPauseByUser(boolean pauseByUser) {
        this.pauseByUser = pauseByUser;
    }

    /**
     * Opens the current source again after an error; otherwise nothing to do.
     */
    @Override
    public void refresh() {
        if (path != null && currentState == STATE_ERROR) {
            targetState = STATE_PLAYING;
            openVideo();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        applyTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        applyTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    /**
     * Scales the stretched texture back to the video's aspect ratio, centred in the view.
     */
    private void applyTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = Math.min(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    private class PlayerHandle implements IMediaPlayer {

        public long getCurrentPosition() {
            return ProxyVideoView.this.getCurrentPosition();
        }
    }
}
