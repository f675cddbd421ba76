package com.raldavan.service.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaButtonReceiver;
import android.widget.Toast;

import rx.Observable;
import rx.Subscription;

import com.raldavan.config.AppConfig2;
import com.raldavan.event.PlayStateEvent;
import com.raldavan.navigation.Navigator;
import com.raldavan.tasks.PlayRecordService;
import com.badoo.mobile.util.WeakHandler;
import com.raldavan.model.BookanVoiceModel;
import com.raldavan.service.audio.NoisyAudioStreamReceiver;
import com.raldavan.service.audio.PlayMode;
import com.raldavan.service.audio.ProgressCallback;
import com.raldavan.utils.EventTracker;
import com.raldavan.utils.Logger;
import com.raldavan.utils.PrefsUtils;
import com.raldavan.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.geometerplus.android.util.NotificationAdapter;
import org.greenrobot.eventbus.EventBus;

/**
 * 语音播放服务
 */

public class VoiceService extends Service
        implements MediaPlayer.OnCompletionListener {

    /**
     * prepareModel sets PREPARING, and onPrepared moves to PLAYING through resumePlayback.
     * pausePlayback moves PLAYING to PAUSED, and stopPlayback resets to STOPPED.
     */
    private static final int STATE_STOPPED = 0;   // 播放停止
    private static final int STATE_PREPARING = 1; // 检查加载音频文件
    private static final int STATE_PLAYING = 2;   // 播放中
    private static final int STATE_PAUSED = 3;    // 播放暂停

    /**
     * While playing, progress is pushed to listeners every 100 ms, ten times a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private AudioFocusManager audioFocusManager;
    private MediaSessionHelper mediaSessionHelper;
    private Observable<Long> tickObservable;
    private Observable<Long> recordObservable;
    private Subscription tickSubscription;
    private Subscription recordSubscription;
    private long playStartTime; // 开始播放的时间，用于统计播放时长

    public interface VoiceActions {
        String ACTION_MEDIA_PLAY_PAUSE = "com.bookan.voice.ACTION_MEDIA_PLAY_PAUSE";
        String ACTION_MEDIA_NEXT = "com.bookan.voice.ACTION_MEDIA_NEXT";
        String ACTION_MEDIA_PREVIOUS = "com.bookan.voice.ACTION_MEDIA_PREVIOUS";
        String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
    }

    public static final String VOICE_MODE_KEY = "voice_mode";

    public static final int NOTIFICATION_ID = 0x1;
    /**
     * Public and filled from outside. currentIndex points into it and is -1 before anything has
     * played.
     */
    public final List<BookanVoiceModel> playlist = new ArrayList<>();//播放列表
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final WeakHandler progressHandler = new WeakHandler();

    /**
     * 1 is the default source, 2 previous and 3 next; the pause event is tracked with 4.
     */
    private int navigationSource = 1;//播放来源

    private List<VoiceListener> listeners = new ArrayList<>();//代理监听

    private MediaPlayer mediaPlayer = new MediaPlayer();//音频播放器
    private int playState = STATE_STOPPED;//当前播放状态
    private int currentIndex = -1; //当前播放位置索引
    private BookanVoiceModel currentModel; //当前播放实体

    /**
     * On Android O and later the service must call startForeground soon after
     * startForegroundService; onCreate does that.
     */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, VoiceService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 在android8.0之后的系统，启动Service需要用这个方法
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public class VoiceBinder extends Binder{
        public VoiceService getService(){
            return VoiceService.this;
        }
    }

    public void addListener(VoiceListener listener){
        // Null and duplicate listeners are ignored, so each is notified at most once per event.
        if(listener != null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(VoiceListener listener){
        if(listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    public void clearListeners(){
        listeners.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, NotificationAdapter.getInstance(this));
        }
        audioFocusManager = new AudioFocusManager(this);
        mediaSessionHelper = new MediaSessionHelper(this);
        mediaPlayer.setOnCompletionListener(this);
        // Timer ticks go to listeners, then the "voiceclock" mode is checked: 1 is per day, 2 per
        // week. When the current item is outside the period but the first item is inside it,
        // playback jumps to index 0.
        SleepTimer.getInstance().start(VoiceService.this, progressHandler, new ProgressCallback<Long>() {
            @Override
            public void onProgress(Long value) {
                if(listeners != null){
                    for(VoiceListener listener : listeners){
                        listener.onTimerChanged(value);
                    }
                }
                //从倒计时结束
                int clockType = PrefsUtils.getInt("voiceclock",0);
                if(clockType == 1){ // 按天
                    // getOnline is multiplied by 1000L, a long, so seconds become milliseconds
                    // without int overflow: 1700000000 * 1000L is 1700000000000.
                    if (playlist
                            .size() > 0 && currentIndex >= 0 && playlist.size() > currentIndex && !TimeUtils.isToday(
                            playlist.get(currentIndex).getOnline() * 1000L) && TimeUtils.isToday(
                            playlist.get(0).getOnline() * 1000L)) {
                        playAt(0);
                    }
                }else if(clockType == 2){ // 按周
                    if ((playlist.size() > 0 && currentIndex >= 0 && playlist.size() > currentIndex) && !TimeUtils
                            .isThisWeek(playlist.get(currentIndex).getOnline() * 1000L) && TimeUtils.isThisWeek(
                            playlist.get(0).getOnline() * 1000L)) {
                        playAt(0);
                    }
                }
            }
        });
        tickObservable = Navigator.createTickObservable();
        recordObservable = PlayRecordService.getPositionObservable();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents go to the session first; the switch below covers this service's own
        // actions.
        MediaButtonReceiver.handleIntent(
                mediaSessionHelper == null ? null : mediaSessionHelper.getMediaSession(), intent);
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case VoiceActions.ACTION_MEDIA_PLAY_PAUSE:
                    togglePlayPause();
                    break;
                case VoiceActions.ACTION_MEDIA_NEXT:
                    playNext();
                    break;
                case VoiceActions.ACTION_MEDIA_PREVIOUS:
                    playPrevious();
                    break;
            }
        }
        // The system does not recreate the service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(listeners != null){
            for(VoiceListener listener : listeners){
                listener.onCompletion();
            }
        }
    }

    /**
     * 播放命令 开始/暂停
     */
    public void togglePlayPause() {
        // Tapping during PREPARING cancels the load. From STOPPED with currentIndex -1 this is
        // playAt(-1), which wraps to the last item.
        if (isPreparing()) {
            stopPlayback();
        } else if (isPlaying()) {
            pausePlayback();
        } else if (isPaused()) {
            resumePlayback();
        } else {
            playAt(getCurrentIndex());
        }
    }

    /**
     * 播放下一条
     */
    public void playNext(int... params) {
        if (!playlist.isEmpty()) {
            navigationSource = 3;
            // Passing 1 as the first argument skips the sleep-timer checks. A call with no
            // argument or any other value applies them.
            if (params == null || params.length <= 0 || params[0] != 1) {//点击下一条时
                //播放结束
                int clockType = PrefsUtils.getInt("voiceclock",0);
                // Mode 6 ends playback after the current item and resets the timer instead of
                // advancing.
                if(clockType == 6){
                    pausePlayback();
                    SleepTimer.getInstance().resetTo(0);
                    return;
                }
                // Per-day mode stops at the end of the list. It goes on if the next item is from
                // today and stops if only the current one is. If neither is, it resets the timer
                // and goes on.
                if (clockType == 1) {//有倒计时
                    if (currentIndex + 1 == playlist.size()) {
                        pausePlayback();
                        SleepTimer.getInstance().resetTo(0);
                        return;
                    }
                    //判断播放下一条时，是不是过了今天
                    BookanVoiceModel voiceModel = playlist.get(currentIndex + 1);
                    if (voiceModel != null && TimeUtils.isToday(voiceModel.getOnline() * 1000L)) {
                        // 下一条仍在今天内，继续播放
                    } else {//停止播放
                        voiceModel = currentIndex >= 0 ? playlist.get(currentIndex) : null;
                        if (voiceModel != null && TimeUtils.isToday(voiceModel.getOnline() * 1000L)) {
                            pausePlayback();
                            SleepTimer.getInstance().resetTo(0);
                            return;
                        } else {
                            SleepTimer.getInstance().resetTo(0);
                        }
                    }
                } else if (clockType == 2) {
                    //判断播放是不是过了一周
                    if (currentIndex + 1 == playlist.size()) {
                        pausePlayback();
                        SleepTimer.getInstance().resetTo(0);
                        return;
                    }
                    //判断播放下一条时，是不是过了本周
                    BookanVoiceModel voiceModel = playlist.get(currentIndex + 1);
                    // Per-week mode follows the same rules, using isThisWeek.
                    if (voiceModel != null && TimeUtils.isThisWeek(voiceModel.getOnline() * 1000L)) {
                        // 下一条仍在本周内，继续播放
                    } else {//停止播放
                        voiceModel = currentIndex >= 0 ? playlist.get(currentIndex) : null;
                        if (voiceModel != null && TimeUtils.isThisWeek(voiceModel.getOnline() * 1000L)) {
                            pausePlayback();
                            SleepTimer.getInstance().resetTo(0);
                            return;
                        } else {
                            SleepTimer.getInstance().resetTo(0);
                        }
                    }
                }
            }

            // playAt wraps the end of the list back to 0.
            playAt(currentIndex + 1);
        }
    }

    /**
     * 播放上一条
     */
    public void playPrevious() {
        if (!playlist.isEmpty()) {
            navigationSource = 2;
            // Uses the same "voice_mode" key as VOICE_MODE_KEY. SHUFFLE picks any index in [0,
            // size) and SINGLE replays the current item. Any other mode steps back, wrapping from
            // 0 to the last item.
            PlayMode mode = PlayMode.fromValue(PrefsUtils.getInt("voice_mode", 0));
            switch (mode) {
                case SHUFFLE: //随机播放
                    currentIndex = new Random().nextInt(playlist.size());
                    playAt(currentIndex);
                    break;
                case SINGLE: //单曲播放
                    playAt(currentIndex);
                    break;
                default:
                    playAt(currentIndex - 1);
                    break;
            }
        }
    }

    /**
     * 播放列表指定位置
     */
    public void playAt(int index) {
        // Sources 2 and 3 survive this call and stay set for later playAt calls until setPlayMode
        // changes them.
        if (navigationSource != 3 && navigationSource != 2) {
            navigationSource = 1;
        }

        // Pausing first tracks the duration of the item being left and releases its receiver and
        // subscriptions before the player is reset.
        pausePlayback();
        if (!playlist.isEmpty()) {
            // Out-of-range indexes wrap: -1 becomes the last item, and size becomes 0.
            if (index < 0) {
                index = playlist.size() - 1;
            } else if (index >= playlist.size()) {
                index = 0;
            }
            currentIndex = index;
            BookanVoiceModel model = playlist.get(currentIndex);
            try {
                prepareModel(model);
            } catch (IOException | IllegalStateException | NullPointerException e) {
                playState = STATE_STOPPED;
                Toast.makeText(VoiceService.this, "播放失败，请稍后重试", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放来源模式
     * @param navigationSource
     */
    public void setPlayMode(int navigationSource) {
        this.navigationSource = navigationSource;
    }

    /**
     * 定位音频在播放列表的位置
     * @param model
     * @return
     */
    public int indexOfModel(BookanVoiceModel model){
        // Returns 0 for an empty list and -1 for a model not in a non-empty list.
        return playlist.isEmpty() ? 0 : playlist.indexOf(model);
    }
    /**
     * 获取指定位置上的音频
     * @param index
     * @return
     */
    public BookanVoiceModel getModelAt(int index){
        // Returns null for an empty list; otherwise index must be in range or get throws
        // IndexOutOfBoundsException.
        return playlist.isEmpty() ? null : playlist.get(index);
    }

    /**
     * 预加载音频
     * @param model
     * @throws IOException
     * @throws NullPointerException
     * @throws IllegalStateException
     */
    public void prepareModel(BookanVoiceModel model)
            throws IOException, NullPointerException, IllegalStateException {
        currentModel = model;
        if (this.mediaPlayer == null) {
            throw new NullPointerException("mPlayer can't null");
        }
        mediaPlayer.reset();
        File audio = null;
        // The downloaded file is used only when the task for this key has E equal to 5 and the
        // file exists; otherwise model.getFile() goes to the player.
        com.lzy.okgo.model.Progress task = com.lzy.okgo.db.DownloadManager.getInstance().get(AppConfig2.getDownloadTag(model));
        if(task != null && task.status == 5){
            audio = AppConfig2.getVoiceFile(model);
        }
        if(audio != null && audio.exists()){
            mediaPlayer.setDataSource(audio.getAbsolutePath());
        }else{
            mediaPlayer.setDataSource(model.getFile());
            Logger.e("audio_url: "+model.getFile());
        }

        // prepareAsync returns at once. Playback starts in preparedListener only if the state is
        // still PREPARING, so a stop during loading prevents the start.
        mediaPlayer.prepareAsync();
        playState = STATE_PREPARING;
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        if(listeners != null){
            for(VoiceListener listener : listeners){
                listener.onModelChanged(model);
            }
        }
        mediaSessionHelper.updateMetadata(currentModel);
        mediaSessionHelper.updateState();
    }
    //准备播放监听
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (isPreparing()) {
                resumePlayback();
            }
        }
    };
    //缓冲进度监听
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.e("Buffering percent: "+percent);
            if(listeners != null){
                for(VoiceListener listener : listeners){
                    listener.onBufferingUpdate(percent);
                }
            }
        }
    };

    /**
     * Reposts itself every PROGRESS_INTERVAL_MS on each run; listeners hear only while playing.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listeners != null && mediaPlayer != null) {
                for(VoiceListener listener : listeners){
                    listener.onProgress(mediaPlayer.getCurrentPosition());
                }
            }
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    //开始播放
    public void resumePlayback() {
        // Acts only from PREPARING or PAUSED, and only with audio focus; without focus nothing
        // changes.
        if (isPreparing() || isPaused()) {
            if (audioFocusManager.requestFocus()) {
                EventBus.getDefault().post(new PlayStateEvent(PlayStateEvent.Action.start));
                mediaPlayer.start();
                playState = STATE_PLAYING;
                progressHandler.post(progressRunnable);
                mediaSessionHelper.updateState();
                // Registered only on entry to PLAYING and unregistered only on leaving it, so each
                // registration pairs with one unregister.
                registerReceiver(noisyReceiver, noisyFilter);
                // Position is reported in whole seconds.
                EventTracker.trackPlayback(currentModel, navigationSource, getPosition()/1000,0,0);
                if(listeners != null){
                    for(VoiceListener listener : listeners){
                        listener.onPlay();
                    }
                }

                // Earlier subscriptions are dropped first so at most one tick and one record
                // subscription run.
                if(tickSubscription != null && !tickSubscription.isUnsubscribed()) tickSubscription.unsubscribe();
                if(tickObservable == null) tickObservable = Navigator.createTickObservable();
                if(tickObservable != null) tickSubscription = tickObservable.subscribe(Navigator.TICK_ACTION);

                if(recordSubscription != null && !recordSubscription.isUnsubscribed()) recordSubscription.unsubscribe();
                if(recordObservable == null) recordObservable = PlayRecordService.getPositionObservable();
                recordSubscription = recordObservable.subscribe(PlayRecordService.createPositionAction(String.valueOf(currentModel.getResourceId()),currentModel.getResourceType(),String.valueOf(currentModel.getIssueId())));
                // Marks the start of the current play span. Pausing turns it into whole seconds,
                // at least 1: 2500 ms gives 2, and 400 ms gives 1.
                playStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The player is queried only in PLAYING or PAUSED; other states report 0.
     */
    public int getPosition(){
        if(isPlaying() || isPaused()){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    //暂停播放
    public void pausePlayback() {
        if (isPlaying()) {
            EventBus.getDefault().post(new PlayStateEvent(PlayStateEvent.Action.pause));
            AppConfig2.lastPlayDuration = (int)((System.currentTimeMillis()-playStartTime)/1000);
            if(AppConfig2.lastPlayDuration < 1) AppConfig2.lastPlayDuration = 1;
            EventTracker.trackPlayback(currentModel, 4, getPosition()/1000,0, AppConfig2.lastPlayDuration);
            mediaPlayer.pause();
            playState = STATE_PAUSED;
            progressHandler.removeCallbacks(progressRunnable);
            mediaSessionHelper.updateState();
            unregisterReceiver(noisyReceiver);
            if(listeners != null){
                for(VoiceListener listener : listeners){
                    listener.onPaused();
                }
            }
            if(tickSubscription != null && !tickSubscription.isUnsubscribed()) tickSubscription.unsubscribe();
            if(recordSubscription != null && !recordSubscription.isUnsubscribed()) recordSubscription.unsubscribe();
        }
    }

    /**
     * Pausing first tracks the span. After reset the player needs a new data source, which
     * prepareModel supplies.
     */
    public void stopPlayback() {
        if (!isStopped()) {
            pausePlayback();
            mediaPlayer.reset();
            playState = STATE_STOPPED;
        }
    }

    public void seekTo(int msec) {
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(msec);
            mediaSessionHelper.updateState();
            if(listeners != null){
                for(VoiceListener listener : listeners){
                    listener.onProgress(msec);
                }
            }
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public boolean isPreparing() {
        return playState == STATE_PREPARING;
    }

    public boolean isStopped() {
        return playState == STATE_STOPPED;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public BookanVoiceModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(BookanVoiceModel currentModel) {
        this.currentModel = currentModel;
    }

    @Override
    public void onDestroy() {
        if (isPlaying()) {
            AppConfig2.lastPlayDuration = (int)((System.currentTimeMillis()-playStartTime)/1000);
            if(AppConfig2.lastPlayDuration < 1) AppConfig2.lastPlayDuration = 1;
            EventTracker.trackPlayback(currentModel, 4, getPosition()/1000,0, AppConfig2.lastPlayDuration);
            unregisterReceiver(noisyReceiver);
        }
        progressHandler.removeCallbacks(progressRunnable);
        SleepTimer.getInstance().stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        // After this, prepareModel throws NullPointerException, which playAt catches.
        mediaPlayer = null;
        audioFocusManager.abandonFocus();
        mediaSessionHelper.release();
        if(tickSubscription != null && !tickSubscription.isUnsubscribed()) tickSubscription.unsubscribe();
        if(recordSubscription != null && !recordSubscription.isUnsubscribed()) recordSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Listeners are cleared first, so the stop sends them no onPause; the "voiceclock" mode is
     * reset to 0.
     */
    public void shutdown(){
        clearListeners();
        stopPlayback();
        PrefsUtils.putInt("voiceclock",0);
        SleepTimer.getInstance().stop();
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that returns this same service.
        return new VoiceBinder();
    }

}
