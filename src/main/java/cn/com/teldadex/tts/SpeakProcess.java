/*
 * Reads text aloud by cutting it into short chunks, fetching synthesized MP3 audio for each chunk
 * over HTTP, saving it as a cache file and playing the files in order. addText splits the text and
 * queues chunks keyed by their MD5; a producer task downloads audio into a play queue holding at
 * most five items, and a consumer task launched by start plays each item and waits on a condition
 * until the player reports end or error. rawTextMap ties each added text's MD5 to its unfinished
 * chunk keys, so end and error callbacks name the whole text. config must run before addText, and
 * stop bumps a generation counter so both loops exit and every queue is cleared.
 */
package cn.com.teldadex.tts;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.Utils;
import com.jcodeing.kmedia.AndroidMediaPlayer;
import com.raldavan.api.UrlFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 朗读控制器
 */
class SpeakProcess implements ISpeaker {
    private static final String TAG = "SpeakProcess";
    /**
     * The brace placeholders are filled in by requestVoice, the chunk text first.
     */
    private static final String VOICE_API = UrlFactory.server("https://api.tts-service.example/speech/synthesis?vol={vol}&per={per}&provider={provider}&spd={spd}&instanceId={instanceId}&text={text}");
    /**
     * Two threads: one runs the producer loop from prepare, the other runs the consumer loop from
     * start.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);
    private final AndroidMediaPlayer androidMediaPlayer = new AndroidMediaPlayer();
    /**
     * Maps the MD5 of each added text to the MD5 keys of its chunks that have not finished
     * playing; insertion order decides which text is found first when chunk keys repeat.
     */
    private final Map<String, List<String>> rawTextMap = new LinkedHashMap<>();
    /**
     * Each pair is (chunk MD5, chunk text).
     */
    private final LinkedBlockingQueue<Pair<String, String>> textQueue = new LinkedBlockingQueue<>();//待合成的队列
    /**
     * Each pair is (chunk MD5, (chunk text, local audio file path)); put blocks the producer once
     * five items wait, which limits how far synthesis runs ahead of playback.
     */
    private final LinkedBlockingQueue<Pair<String, Pair<String, String>>> voiceBlockQueue = new LinkedBlockingQueue<>(5);//播放队列
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * The consumer awaits this after starting a chunk; playback end, playback error and clearQueue
     * signal it.
     */
    private final Condition condition = lock.newCondition();
    private final AtomicBoolean isStart = new AtomicBoolean(false);
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set by clearQueue and cleared by addText; while set, the consumer discards anything it takes
     * from the play queue.
     */
    private final AtomicBoolean isReset = new AtomicBoolean(false);
    /**
     * Each loop captures this value when it starts and runs only while it is unchanged, so loops
     * launched before a stop exit even if a later start sets isRunning again.
     */
    private final AtomicInteger runGeneration = new AtomicInteger();
    private OkHttpClient okHttpClient;
    private TTSConfig mConfig;
    private Future<?> productionSubmit;
    private Future<?> consumptionSubmit;
    private ISpeakListener iSpeakListener;
    private String mInstanceId;
    /*
     * 0="停止"; 1="播放"; 2="暂停"; 3="播放完成";
     * */
    private int status = 0;

    /**
     * Utils.init comes first because clearCache resolves the cache directory through the same
     * library; audio files from an earlier run are deleted here.
     */
    public SpeakProcess(Application applicationContext) {
        Utils.init(applicationContext);
        clearCache();
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)//自动失败不重连
                .build();
    }

    /**
     * Marks chunk key2 as finished and returns the owning text's MD5 only when that was its last
     * unfinished chunk, else null. Example: text T with chunks [a, b]; finishing a leaves [b] and
     * returns null, finishing b empties the list, removes T and returns T. A key in no list
     * returns null.
     */
    private synchronized String checkRawTextEnd(String key2) {
        String key = null;
        for (Map.Entry<String, List<String>> entry : rawTextMap.entrySet()) {
            if (entry.getValue().contains(key2)) {
                key = entry.getKey();
                break;
            }
        }

        if (key != null) {
            List<String> list = rawTextMap.get(key);

            if (list != null) {
                list.remove(key2);
                if (list.isEmpty()) {
                    rawTextMap.remove(key);
                    return key;
                }
            } else {
                rawTextMap.remove(key);
                return key;
            }
        }

        return null;
    }

    /**
     * Returns the MD5 of the first text still holding key2, without removing anything, or null.
     */
    private synchronized String checkRawTextPlaying(String key2) {
        for (Map.Entry<String, List<String>> entry : rawTextMap.entrySet()) {
            if (entry.getValue().contains(key2)) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Player callbacks arrive later, so this returns once preparation starts; an IOException from
     * setDataSource is instead reported through onPlayError on the calling thread.
     */
    private void playVoice(final Pair<String, Pair<String, String>> pair, final IPlayCallback callback) {

        try {
            androidMediaPlayer.reset();
            androidMediaPlayer.setOnCompletionListener(mp -> {
                status = 3;
                callback.onPlayEnd(pair.first);
            });
            androidMediaPlayer.setOnErrorListener((mp, what, extra, msg) -> {
                // Returning false leaves the error as not handled for the player.
                status = 0;
                mp.reset();
                callback.onPlayError(pair.first);
                return false;
            });
            androidMediaPlayer.setOnPreparedListener(mp -> {
                callback.onPlaying(pair.first);
                status = 1;
                androidMediaPlayer.start();
            });
            androidMediaPlayer.setDataSource(pair.second.second);//带到下一行 才会触发OnPrepared
            androidMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            status = 0;
            callback.onPlayError(pair.first);
        }
    }

    /**
     * Producer loop. IOException (which includes requests cancelled by clearQueue) marks the
     * chunk as finished, interruption is swallowed, and the loop re-checks isRunning. Any other
     * exception stops everything.
     */
    private void prepare() {
        isRunning.set(true);
        // Captured before submitting so the task compares against the value current at this call.
        final int generation = runGeneration.get();

        productionSubmit = executorService.submit(() -> {
            while (isRunning.get() && generation == runGeneration.get()) {
                Pair<String, Pair<String, String>> voiceCache = null;
                Pair<String, String> text = null;
                try {
                    Log.e(TAG, "待转换队列长度：" + textQueue.size());
                    // Blocks until addText queues a chunk; stop's cancel(true) interrupts the
                    // wait.
                    text = textQueue.take();
                    voiceCache = requestVoice(text);
                    // A failed synthesis stops both loops, reports an error with an empty key and
                    // leaves this loop.
                    if (voiceCache == null) {
                        stop();
                        if (iSpeakListener != null) {
                            iSpeakListener.onSpeakError("");
                        }
                        break;
                    }
                    Log.e(TAG, "播放队列长度:" + voiceBlockQueue.size());
                    // Blocks while the play queue already holds five items.
                    voiceBlockQueue.put(voiceCache);
                    Log.e(TAG, "成功插入播放队列");
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "prepare IOException" + e.getMessage());
                    // Only a chunk that was taken but got no audio counts here; since clearQueue
                    // empties rawTextMap before cancelling requests, a cancelled chunk usually
                    // finds no owner and no error is reported.
                    if (text != null && voiceCache == null) {
                        String rawTextMd5 = checkRawTextEnd(text.first);
                        if (rawTextMd5 != null && iSpeakListener != null) {
                            iSpeakListener.onSpeakError(rawTextMd5);
                        }
                    }
                    //ignorable
                } catch (Exception e1) {
                    Log.e(TAG, "prepare exception" + e1.getMessage());
                    stop();
                    if (iSpeakListener != null) {
                        iSpeakListener.onSpeakError("");
                    }
                }
            }
        });
    }

    @WorkerThread
    @Nullable
    private Pair<String, Pair<String, String>> requestVoice(@NonNull Pair<String, String> text) throws IOException {
        // Placeholders are replaced as plain strings, in this order.
        String url = VOICE_API.replace("{text}", text.second)
                .replace("{vol}", String.valueOf(mConfig.getDefVol()))
                .replace("{per}", mConfig.getPer())
                .replace("{provider}", mConfig.getProvider())
                .replace("{spd}", String.valueOf(mConfig.getDefSpd()))
                .replace("{instanceId}",mInstanceId);

        // The chunk MD5 is set as the request tag.
        Request request = new Request.Builder().url(url).tag(text.first).get().build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            // Audio is accepted only on a 2xx status with Content-Type exactly "audio/mpeg";
            // anything else returns null, which prepare treats as a failed synthesis.
            if (response.isSuccessful() && "audio/mpeg".equals(response.header("Content-Type"))) {
                ResponseBody body = response.body();
                if (body != null) {
                    //保存到本地
                    InputStream inputStream = body.byteStream();
                    // The file is named by the chunk MD5, so equal chunk text maps to the same
                    // file and is overwritten.
                    File file = new File(PathUtils.getExternalAppCachePath() + File.separator + "ttsCache", text.first);
                    FileIOUtils.writeFileFromIS(file, inputStream, false);

                    Log.e(TAG, "音频本地化成功");
                    return Pair.create(text.first, Pair.create(text.second, file.getAbsolutePath()));
                }
            }

            Log.e(TAG, "音频本地化失败");
            return null;
        }
    }

    //按照最大字数优先拆分 直到字数不能再满足为止
    private Queue<Pair<String, String>> split(String text) {
        // The configured maximum is clamped to 10..100: 5 becomes 10, 250 becomes 100, 40 stays
        // 40.
        return splitSentence(text, Math.min(100, Math.max(10, mConfig.getMaxWords())));
    }

    /**
     * 按标点拆分文本，再拼接成不超过 max 个字符的片段，过长的句子按 max 截断
     */
    private Queue<Pair<String, String>> splitSentence(String text, int max) {

        // \p{Punct} matches ASCII punctuation only, so full-width marks stay inside the pieces.
        String[] arr = text.split("\\p{Punct}");
        Queue<Pair<String, String>> queue = new LinkedList<>();
        StringBuilder sb = new StringBuilder();

        String tmp;
        String subStr;
        for (String str : arr) {
            if (TextUtils.isEmpty(str.trim())) {
                continue;
            }
            // Each piece ends with a comma in place of whatever mark the split removed, and that
            // comma counts toward max.
            tmp = str + ",";
            int containerSize = sb.length();
            int size = tmp.length();
            if (containerSize + size > max) {
                //当前长度加目标长度超了
                if (size > max) {
                    boolean moreSplit = true;
                    //只是单纯的超过了阀值
                    int i = max - containerSize;
                    sb.append(tmp, 0, i);
                    subStr = sb.toString();
                    queue.add(Pair.create(EncryptUtils.encryptMD5ToString(subStr), subStr));
                    sb.delete(0, sb.length());
                    tmp = tmp.substring(i);
                    // Cuts max-sized slices until fewer than max characters remain; that tail is
                    // queued directly rather than left in the buffer, so the next piece starts a
                    // new chunk.
                    do {
                        if (tmp.length() >= max) {
                            subStr = tmp.substring(0, max);
                            queue.add(Pair.create(EncryptUtils.encryptMD5ToString(subStr), subStr));
                            tmp = tmp.substring(max);
                        } else {
                            moreSplit = false;
                            if (tmp.length() > 0) {
                                queue.add(Pair.create(EncryptUtils.encryptMD5ToString(tmp), tmp));
                            }
                        }
                    } while (moreSplit);
                } else {
                    //sb超了 但tmp不超
                    if (sb.length() > 0) {
                        subStr = sb.toString();
                        queue.add(Pair.create(EncryptUtils.encryptMD5ToString(subStr), subStr));
                        sb.delete(0, sb.length());
                    }
                    sb.append(tmp);
                }
            } else {
                //既没超过阀值 总的也没超
                sb.append(tmp);
            }
        }
        // Flushes the last partial chunk; text that is empty or only punctuation yields an empty
        // queue.
        if (sb.length() > 0) {
            subStr = sb.toString();
            queue.add(Pair.create(EncryptUtils.encryptMD5ToString(subStr), subStr));
            sb.delete(0, sb.length());
        }

        return queue;
    }

    @Override
    public synchronized String addText(@NonNull String text) {
        if (mConfig == null) {
            throw new IllegalStateException("mConfig is null");
        }
        // Clearing the reset flag lets the consumer play chunks again after a clearQueue.
        isReset.set(false);
        String rawTextMd5 = EncryptUtils.encryptMD5ToString(text);
        // The same text added again while still pending returns its existing MD5 without queueing
        // it twice.
        if (rawTextMap.containsKey(rawTextMd5)) {
            return rawTextMd5;
        }

        Queue<Pair<String, String>> arrayDeque = split(text);
        List<String> list = new ArrayList<>();
        for (Pair<String, String> p : arrayDeque) {
            list.add(p.first);
        }

        rawTextMap.put(rawTextMd5, list);
        // The map entry goes in before the chunks are queued, so a chunk never reaches playback
        // without an owning text.
        textQueue.addAll(arrayDeque);
        return rawTextMd5;
    }

    @Override
    public void clearCache() {
        FileUtils.delete(new File(PathUtils.getExternalAppCachePath(), "ttsCache"));
    }

    @Override
    public synchronized void clearQueue() {

        // isReset is set before the queues are cleared, so an item the producer puts after
        // clearing is still skipped by the consumer.
        status = 0;
        isReset.set(true);
        try {
            // Cancelled calls fail with IOException in the producer.
            okHttpClient.dispatcher().cancelAll();//中断请求
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (androidMediaPlayer != null) {
            if (androidMediaPlayer.isPlaying()) {
                androidMediaPlayer.stop();
            }
            androidMediaPlayer.reset();//中断正在播放的音频
        }

        textQueue.clear();//清空待合成的文本
        rawTextMap.clear();//清空待朗读的文本
        voiceBlockQueue.clear();
        try {
            lock.lock();
            // Wakes a consumer waiting for the player, which was just reset and will report no
            // end.
            condition.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void config(@NonNull String instanceId, @NonNull TTSConfig ttsConfig) {
        this.mInstanceId = instanceId;
        this.mConfig = ttsConfig;
    }

    @Override
    public boolean isPlaying() {
        try {
            // Status 3 counts as playing while text is still pending, so the gap between one
            // chunk's end and the next chunk's start still reports playing, and the last one's end
            // does not.
            return androidMediaPlayer.isPlaying() || status == 1 || (status == 3 && !rawTextMap.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning.get();
    }

    @Override
    public void pause() {
        try {
            // Pauses only while audio is playing; otherwise status stays as it was.
            if (androidMediaPlayer.isPlaying()) {
                androidMediaPlayer.pause();
                status = 2;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {
        try {
            // Starts the player whenever it is not playing and sets status to playing.
            if (!androidMediaPlayer.isPlaying()) {
                androidMediaPlayer.start();
                status = 1;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(@Nullable final ISpeakListener speakListener) {
        // The field is replaced even when already started and is read by the producer, but the
        // consumer's callbacks keep the listener captured by the call that launched it.
        this.iSpeakListener = speakListener;
        if (isStart.get()) {
            return;
        }
        isStart.set(true);
        final int generation = runGeneration.get();
        prepare();
        consumptionSubmit = executorService.submit(() -> {
            while (isRunning.get() && generation == runGeneration.get()) {
                try {
                    // Blocks until the producer supplies audio.
                    Pair<String, Pair<String, String>> arrayDeque = voiceBlockQueue.take();
                    if (isReset.get()) {
                        Log.e(TAG, "队列Reset");
                        continue;
                    }
                    Log.e(TAG, "正在准备播放=》" + arrayDeque.second.first);
                    File file = new File(arrayDeque.second.second);
                    // A missing or empty file is not played: after one second it is reported as
                    // started and finished.
                    if (file.exists() && file.length() != 0) {
                        playVoice(arrayDeque, new IPlayCallback() {

                            @Override
                            public void onPlayEnd(final String key) {
                                Log.e(TAG, "音频结束播放=》" + key);
                                String rawTextMd5 = checkRawTextEnd(key);
                                if (rawTextMd5 != null) {
                                    if (speakListener != null) {
                                        speakListener.onSpeakEnd(rawTextMd5);
                                    }
                                }
                                try {
                                    lock.lock();
                                    condition.signalAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    lock.unlock();
                                }
                            }

                            @Override
                            public void onPlayError(String key) {
                                Log.e(TAG, "音频播放异常=》" + key);
                                String rawTextMd5 = checkRawTextEnd(key);
                                if (rawTextMd5 != null) {
                                    if (speakListener != null) {
                                        speakListener.onSpeakError(rawTextMd5);
                                    }
                                }
                                try {
                                    lock.lock();
                                    condition.signalAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    lock.unlock();
                                }
                                // Any playback error ends both loops and clears all pending text.
                                stop();
                            }

                            @Override
                            public void onPlaying(String key) {
                                Log.e(TAG, "音频正在播放=》" + key);
                                String rawTextMd5 = checkRawTextPlaying(key);
                                if (rawTextMd5 != null) {
                                    if (speakListener != null) {
                                        speakListener.onSpeakStart(rawTextMd5);
                                    }
                                }
                            }
                        });
                        // The lock is taken after playVoice and released by await until a signal
                        // arrives; the finally block unlocks it again.
                        lock.lock();
                        condition.await();

                    } else {
                        String playingMd5 = checkRawTextPlaying(arrayDeque.first);
                        if (speakListener != null && playingMd5 != null) {
                            speakListener.onSpeakStart(playingMd5);
                        }
                        SystemClock.sleep(1000);
                        // Status 3 here lets isPlaying treat the gap before the next chunk as
                        // playing.
                        status = 3;
                        String rawTextMd5 = checkRawTextEnd(arrayDeque.first);
                        if (rawTextMd5 != null) {
                            if (speakListener != null) {
                                speakListener.onSpeakEnd(rawTextMd5);
                            }
                        }
                    }
                    Log.e(TAG, "音频播放完成，准备下一段播放");
                } catch (InterruptedException e) {
                    //ignorable
                } catch (Exception e) {
                    e.printStackTrace();
                    stop();
                    if (speakListener != null) {
                        speakListener.onSpeakError("");
                    }
                } finally {
                    try {
                        // Runs every iteration, including the skip and missing-file paths where
                        // the lock was never taken; the IllegalMonitorStateException that unlock
                        // throws there is swallowed.
                        lock.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void stop() {
        // The generation is bumped first so both loops see the mismatch; the futures are cancelled
        // with interruption to wake a take, put or await, and isStart is reset so start can launch
        // new loops.
        runGeneration.incrementAndGet();
        isRunning.set(false);
        isStart.set(false);
        clearQueue();
        if (productionSubmit != null) {
            productionSubmit.cancel(true);
        }
        if (consumptionSubmit != null) {
            consumptionSubmit.cancel(true);
        }
    }

    /**
     * 播放器监听接口
     */
    interface IPlayCallback {
        /**
         * Each method receives the chunk MD5, not the text's MD5.
         */
        void onPlayEnd(final String key);

        void onPlayError(final String key);

        void onPlaying(String key);
    }

}
