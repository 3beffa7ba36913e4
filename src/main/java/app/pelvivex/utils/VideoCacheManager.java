/*
 * Plays sounds through one shared MediaPlayer, from an asset file or from a URL routed through the
 * app's HttpProxyCacheServer so repeated plays can be served from cache. getInstance creates the
 * single instance lazily with double-checked locking and keeps the context from its first call;
 * later contexts are ignored. Each play call resets the player, sets a new source, prepares
 * synchronously and starts, so a new sound cuts off any sound already playing. clear releases the
 * player for good: afterwards the play methods return early, and the singleton never builds a new
 * player.
 */
package app.pelvivex.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.pelvivex.ipadnative.MApplication;

import com.danikula.videocache.HttpProxyCacheServer;

public class VideoCacheManager {

    /**
     * Held for the life of the singleton, so whichever context is passed first stays referenced.
     */
    private Context mContext;
    private MediaPlayer mMediaPlayer;

    private static VideoCacheManager INSTANCE;

    private VideoCacheManager(Context context) {
        this.mContext = context;
        initMediaPlayer();
    }

    public static VideoCacheManager getInstance(Context context) {

        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (VideoCacheManager.INSTANCE == null) {
            synchronized (VideoCacheManager.class) {
                if (VideoCacheManager.INSTANCE == null) {
                    VideoCacheManager.INSTANCE = new VideoCacheManager(context);
                }
            }
        }
        return VideoCacheManager.INSTANCE;
    }

    /**
     * 播放assert下的音乐文件
     *
     * @param name 音乐参数名
     */
    public void playAssertAudio(String name) {
        // Returns silently after clear, when the player is null.
        if (null == this.mMediaPlayer || null == this.mContext) {
            return;
        }
        try {
            // reset returns the player to its idle state, the only state in which MediaPlayer
            // accepts a new data source.
            this.mMediaPlayer.reset();
            AssetFileDescriptor afd = this.mContext.getAssets().openFd(name);
            this.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // The descriptor may be closed once setDataSource has returned.
            afd.close();
            // prepare blocks the calling thread until the player is ready.
            this.mMediaPlayer.prepare();
            this.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放指定的video资源音频
     */
    public void playAudio(String path) {
        if (null == this.mMediaPlayer || null == this.mContext) {
            return;
        }
        try {
            this.mMediaPlayer.reset();
            // The proxy returns a local URL that streams the remote file and caches it.
            HttpProxyCacheServer proxy = MApplication.getProxy(this.mContext);
            String proxyUrl = proxy.getProxyUrl(path);
            this.mMediaPlayer.setDataSource(proxyUrl);
            // With a network source, this synchronous prepare blocks until enough data has
            // arrived.
            this.mMediaPlayer.prepare();
            this.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    protected void stopAssertAudio() {
        // stop is called only while playing, so a stopped or reset player is left alone.
        if (null != this.mMediaPlayer && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.stop();
        }
    }

    /**
     * 清除资源
     */
    public void clear() {
        if (null != this.mMediaPlayer) {
            if (this.mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // release frees the native player, and setting the field to null is what makes later
            // play and stop calls do nothing.
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    /**
     * Behaves like stopAssertAudio, stopping whatever is playing whatever url is passed.
     */
    public void stopAudio(String url) {
        if (null != this.mMediaPlayer && this.mMediaPlayer.isPlaying()) {
            this.mMediaPlayer.stop();
        }
    }

    /**
     * 初始化多媒体资源
     */
    private void initMediaPlayer() {
        // Releases any existing player first; when called from the constructor, the field is still
        // null.
        if (null != this.mMediaPlayer) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        this.mMediaPlayer = new MediaPlayer();
        // Routes output to the music stream, so the device's media volume controls it.
        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * 开始多媒体播放器
     */
    private void start() {
        if (null != this.mMediaPlayer) {
            this.mMediaPlayer.start();
        }
    }

}
