/*
 * Plays long text as speech: it fetches audio one line at a time from the Tencent Cloud TTS HTTP
 * API and hands each clip to a QCloudMediaPlayer. doPlayNext takes the next line from AudioText,
 * postTTSRequest signs its parameters with HMAC-SHA1, and obtainAudio posts them asynchronously
 * through OkHttp. toTtsAudio parses the JSON reply, and each successful clip is queued on the
 * player. The service is the player's own callback, so start, next and resume events call
 * doPlayNext again, which keeps requests running ahead of playback. stopFlag, pauseFlag and the
 * pendingRequests counter are shared by caller threads, OkHttp threads and player callbacks.
 */
package com.drarara.media.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.qcloudtts.LongTextTTS.AudioText;
import com.tencent.qcloudtts.LongTextTTS.TtsAudio;
import com.tencent.qcloudtts.LongTextTTS.TtsRequest;
import com.tencent.qcloudtts.VoiceErrorCode;
import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;
import com.tencent.utils.NetworkUtils;
import com.tencent.utils.TLog;
import com.tencent.utils.UserConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okhttp3.internal.connection.RealCall;

public class QCloudMediaService implements QCloudPlayerCallback {
    /**
     * Log tag shared by the player callbacks and the request code.
     */
    private final static String TAG = "LongTextTtsActivity";
    private final AudioText audioText;
    private OkHttpClient httpClient;
    private volatile QCloudMediaPlayer qCloudMediaPlayer = null;
    /**
     * Set only by stopPlay, and nothing after construction clears it. Once it is set, doPlayNext
     * requests nothing, pausePlay and resumePlay do nothing, and audio that arrives late is
     * dropped instead of queued.
     */
    private volatile boolean stopFlag = false;
    /**
     * Set by pausePlay and cleared by resumePlay. While it is set, doPlayNext returns early, so no
     * new lines are requested.
     */
    private volatile boolean pauseFlag = false;
    /**
     * Number of requests sent but not yet answered. It goes up before obtainAudio and down in
     * onComplete or onError, and onTTSPlayWait reads it to tell a true end from a wait for audio
     * still in flight.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger();
    private final QCloudPlayerCallback playerCallback;
    private final TtsExceptionHandler ttsExceptionHandler;
    private final UserConfig userConfig;

    /**
     * HMAC algorithm name, used both for the key spec and for the Mac instance in generateSign.
     */
    private final static String HMAC_SHA1 = "HmacSHA1";
    private final static String METHOD = "POST";
    private final static String DOMAIN = "tts.tencentcloudapi.com";
    private final static String PATH = "";
    private final static String PROTOCOL = "https";

    // Read for each service, so a run's setting takes effect for the speech that follows it.
    private final String SERVER_URL = System.getProperty("drarara.ttsHost", "https://tts.tencentcloudapi.com/");
    private Context context;

    /**
     * Only this constructor sets context. NetworkUtils reads it in doPlayNext and in the request
     * error path.
     */
    public QCloudMediaService(Context ctx, String ttsText, QCloudPlayerCallback playerCallback, TtsExceptionHandler ttsExceptionHandler, UserConfig userConfig){
        this(ttsText,playerCallback,ttsExceptionHandler,userConfig);
        this.context=ctx;
    }

    /**
     * Constructor
     *
     * @param ttsText               text need to play
     * @param playerCallback        play status callback
     * @param ttsExceptionHandler   exception callback
     * @param userConfig            config
     */
    public QCloudMediaService(String ttsText, QCloudPlayerCallback playerCallback, TtsExceptionHandler ttsExceptionHandler, UserConfig userConfig) {
        this.playerCallback = playerCallback;
        this.ttsExceptionHandler = ttsExceptionHandler;
        this.userConfig = userConfig;
        // Text is filtered before AudioText splits it, so the server never receives characters
        // that filterEmoji replaces.
        audioText = new AudioText(filterEmoji(ttsText, " "));

        // Registers this service as the player's callback, so every player event comes back
        // through the onTTSPlay methods below.
        if (qCloudMediaPlayer == null) {
            qCloudMediaPlayer = new QCloudMediaPlayer();
            qCloudMediaPlayer.setCallback(this);
        }
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            // Each request may take at most 5000 ms to connect and 3000 ms between reads before
            // OkHttp fails it through onFailure.
            httpClient = httpClient.newBuilder()
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .readTimeout(3000L, TimeUnit.MILLISECONDS).build();
        }
        stopFlag = false;
        pauseFlag = false;
    }

    /**
     * filter emoji function
     *
     * @param source      the string may have emoji
     * @param slipStr     the replace string
     *
     * @return           a filtered string
     */
    private String filterEmoji(String source, String slipStr) {

        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(source)) {
            // The first range runs from the surrogate pair for U+10000 to the pair for U+10FFFF,
            // and the second covers lone surrogates. For example, an emoji such as U+1F600 becomes
            // a single replacement string, not two.
            String regexStr = "[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff]";
            return source.replaceAll(regexStr, slipStr);
        } else {
            return source;
        }
    }

    /**
     * Generate sign
     *
     * @param params     参数
     *
     * @return           sign
     */
    private String generateSign(Map<String, Object> params) {
        if (params != null) {
            Log.d("tts params", String.valueOf(params));
        }

        // The signed string is the HTTP method, the host, a slash, the path and a question mark,
        // followed by the parameters as key=value pairs.
        String sourceStr = String.format(Locale.CHINESE, "%s%s/%s?", METHOD, DOMAIN, PATH);

        StringBuilder stringBuilder = new StringBuilder(sourceStr);
        // Pairs are appended in the map's own iteration order, each followed by an ampersand. The
        // last ampersand is then removed, so two parameters give a=1&b=2.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            stringBuilder.append(String.format(Locale.CHINESE, "%s=%s", entry.getKey(), entry.getValue()));
            stringBuilder.append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("&"));

        String result = null;
        try {
            // The secret key bytes are the HMAC key. The digest is Base64-encoded with NO_WRAP so
            // the signature has no line breaks inside the form value.
            SecretKeySpec signingKey = new SecretKeySpec(userConfig.getSecretKey().getBytes(), HMAC_SHA1);
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);

        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            Log.e("tts", "generate sign fail");
        }
        Log.d("tts sign", result);
        return result;
    }

    private void postTTSRequest(String ttsText) {
        try {
            Log.d("tts", "onPlay:" + ttsText);

            TtsRequest ttsRequest = new TtsRequest();
            ttsRequest.setText(ttsText);
            ttsRequest.setVoiceType(userConfig.getVoiceType());
            ttsRequest.setVolume(userConfig.getVolume());
            ttsRequest.setPrimaryLanguage(userConfig.getLanguage());
            ttsRequest.setSpeed(userConfig.getSpeed());
            ttsRequest.setProjectId(userConfig.getProjectId());
            ttsRequest.setSecretId(userConfig.getSecretId());

            // The token is added only when the config has one, so requests without a token carry
            // no token parameter.
            if (userConfig.getToken() != null) {
                ttsRequest.setToken(userConfig.getToken());
            }

            Map<String, Object> params = ttsRequest.toParams();
            String signature = generateSign(params);

            if (signature == null) {
                TtsException ttsException = new TtsException(VoiceErrorCode.TTS_ERROR_CODE_GENERATE_SIGN_FAIL);
                throw ttsException;
            }

            // Both callback methods run on an OkHttp thread, not the main thread, as the log line
            // below checks. Exception handlers are therefore posted to the main looper.
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onComplete(final TtsAudio ttsAudio) {
                    ByteBuffer audio = ttsAudio.getAudioStream();
                    Log.d(TAG, "obtain audio thread " + Thread.currentThread() + " main thread " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                    if (!stopFlag) {
                        qCloudMediaPlayer.enqueue(audio, ttsText);
                    }
                    // Counted down only once queued, so a wait in between does not end playback.
                    pendingRequests.decrementAndGet();
                }

                @Override
                public void onError(final TtsException e) {
                    // The count drops before the error is reported, so an onTTSPlayWait that runs
                    // after this failure can already see no request in flight.
                    pendingRequests.decrementAndGet();
                    if (ttsExceptionHandler != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ttsExceptionHandler.onRequestException(e);
                                Log.d("tts", "nextLine --pos :" + e.getMessage());
                            }
                        });
                    }

                    // With a connection, the failed line is skipped and the next one is requested.
                    // Without one, AudioText.setPos is called and no further request is made here.
                    if (NetworkUtils.isNetworkConnected(context)) {
                        doPlayNext();
                    } else {
                        audioText.setPos();
                    }

                }
            };

            // The count goes up before the call is enqueued, so a fast reply can never bring it
            // below its value before the request.
            pendingRequests.incrementAndGet();
            obtainAudio(ttsRequest, signature, callback);

        } catch (IOException e) {
            final TtsException requestException = new TtsException(VoiceErrorCode.TTS_ERROR_CODE_NETWORK_FAIL);
            if (ttsExceptionHandler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ttsExceptionHandler.onRequestException(requestException);
                    }
                });
            }
        } catch (final TtsException e) {
            if (ttsExceptionHandler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ttsExceptionHandler.onRequestException(e);
                    }
                });
            }
        }

    }

    private TtsAudio toTtsAudio(String jsonStr) {
        // The result starts as a success, so a null or empty reply gives a successful TtsAudio
        // that carries no audio.
        TtsAudio result = new TtsAudio();
        result.setSuccess(Boolean.TRUE);

        try {
            if (jsonStr != null && jsonStr.length() != 0) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONObject responseObject = jsonObject.getJSONObject("Response");
                if(responseObject == null){
                    return  result;
                }
                // A reply with an Error object is a failure carrying the server's Message and
                // Code. Audio, RequestId and SessionId are not read in that case.
                if (responseObject.has("Error")) {
                    result.setSuccess(Boolean.FALSE);
                    JSONObject errorObject = responseObject.getJSONObject("Error");

                    String errMsg = errorObject.getString("Message");
                    result.setErrMsg(errMsg);
                    String errCode = errorObject.getString("Code");
                    result.setErrCode(errCode);
                    return result;
                }
                // getString throws when a key is missing, so a reply lacking Audio, RequestId or
                // SessionId reaches the JSONException branch and is marked failed.
                String audio = responseObject.getString("Audio");
                result.setAudio(audio);
                String requestId = responseObject.getString("RequestId");
                result.setRequestId(requestId);

                String sessionId = responseObject.getString("SessionId");
                result.setSessionId(sessionId);
                Log.e("tts RequestId",result.getRequestId());
            }
        } catch (JSONException e) {
            Log.e("tts", e.getMessage());
            result.setSuccess(Boolean.FALSE);
        }
        return result;
    }

    /**
     * cancel all Requests
     */
    public void cancelAllRequest() {
        // Cancelled calls never reach onComplete or onError, because both OkHttp callbacks check
        // isCanceled first, so their count would never drop. The counter is reset to zero here
        // instead.
        httpClient.dispatcher().cancelAll();
        pendingRequests.set(0);
    }

    /**
     * Requests speech for the next line only. Further lines follow from the player callbacks that
     * call this method again.
     */
    public void doPlayNext() {
        if (stopFlag || pauseFlag) {
            return;
        }

        Log.d("tts", "networkType:" + NetworkUtils.getNetworkTypeDesc(context));
        // With no network, playback is paused, which also blocks later calls through pauseFlag,
        // and the network error code is reported on the main thread.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            pausePlay();
            final TtsException requestException = new TtsException(VoiceErrorCode.TTS_ERROR_CODE_NETWORK_FAIL);
            if (ttsExceptionHandler != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ttsExceptionHandler.onRequestException(requestException);
                    }
                });
            }
            return;
        }

        String ttsText = audioText.nextLine();

        // A null or empty line starts no request, so the chain of requests stops here.
        if (ttsText == null || ttsText.length() == 0) {
            return;
        }

        Log.d("tts", "onPlay:" + ttsText);

        postTTSRequest(ttsText);
    }

    /**
     * obtain audio
     *
     * @param ttsRequest        tts http request parameter
     * @param signature         signature
     * @param callback          callback
     * @throws IOException      fail
     * @throws TtsException     fail
     */
    public void obtainAudio(TtsRequest ttsRequest, String signature, final RequestCallback callback) throws IOException, TtsException {

        // The parameters are rebuilt from the request and Signature is added, so the server
        // receives the signed fields together with their signature.
        Map<String, Object> map = ttsRequest.toParams();
        map.put("Signature", signature);

        // form-encode every parameter name and value for the request body
        ArrayList<String> namesAndValues = new ArrayList<>();
        ArrayList<String> encodedValues = new ArrayList<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {

            String name = entry.getKey();
            String value = entry.getValue().toString();

            // The FormBody constructor takes names and values that are already encoded. They are
            // encoded here with the same escape set FormBody.Builder uses, with plus treated as
            // space.
            namesAndValues.add(HttpUrl.Companion.canonicalize$okhttp(name, 0, name.length(), " \"\':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));
            encodedValues.add(HttpUrl.Companion.canonicalize$okhttp(value, 0, value.length(), " \"\':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));

        }

        Request request = new Request.Builder()
                .url(SERVER_URL)
                .post(new FormBody(namesAndValues, encodedValues))
                .build();


        Call call = httpClient.newCall(request);

        Callback okCallback = new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // Failures of cancelled calls are dropped silently, so cancelAllRequest reports no
                // errors.
                if (!call.isCanceled()) {
                    callback.onError(new TtsException(VoiceErrorCode.TTS_ERROR_CODE_NETWORK_FAIL));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!call.isCanceled()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        callback.onError(new TtsException(VoiceErrorCode.TTS_ERROR_CODE_DECODE_FAIL));
                        return;
                    }

                    String jsonStr = responseBody.string();
                    TtsAudio ttsAudio = toTtsAudio(jsonStr);
                    // A failed reply with no RequestId is logged in full. A server code and
                    // message become the exception only when both are non-empty; otherwise the
                    // decode-fail code is used.
                    if (!ttsAudio.getSuccess()) {
                        if (TextUtils.isEmpty(ttsAudio.getRequestId())) {
                           TLog.e(TAG,"ttsAudio is " + jsonStr);
                        }
                        if(ttsAudio.getErrMsg()!=null&&ttsAudio.getErrCode()!=null
                        &&ttsAudio.getErrMsg().length()>0&&ttsAudio.getErrCode().length()>0) {
                            callback.onError(new TtsException(ttsAudio.getErrCode(), ttsAudio.getErrMsg()));
                        }else {
                            callback.onError(new TtsException(VoiceErrorCode.TTS_ERROR_CODE_DECODE_FAIL));
                        }
                        return;
                    }
                    callback.onComplete(ttsAudio);

                } else {
                    // A cancelled call's response is still closed, so its connection is released
                    // even though the body is never read.
                    response.close();
                }
            }
        };

        ((RealCall) call).enqueue(okCallback);
    }

    @Override
    public void onTTSPlayAudioCachePath(String ttsText) {
        if (playerCallback != null) {
            playerCallback.onTTSPlayAudioCachePath(ttsText);
        }
    }

    @Override
    public void onTTSPlayEnd() {
        // The player may report an end after every clip, but the listener hears of it only once
        // the last line is reached.
        if (playerCallback != null && audioText.isLastLine()) {
            playerCallback.onTTSPlayEnd();
        }
    }

    @Override
    public void onTTSPlayNext() {
        // Each time a clip moves on, one more line is requested, which keeps fetching a step ahead
        // of playback.
        doPlayNext();
        if (playerCallback != null) {
            playerCallback.onTTSPlayNext();
        }
    }

    @Override
    public void onTTSPlayProgress(String id, int pos) {
        if (playerCallback != null) {
            playerCallback.onTTSPlayProgress(id, pos);
        }
    }

    @Override
    public void onTTSPlayResume() {
        // If the service is paused, a resume reported by the player is undone by pausing the
        // player again. The doPlayNext call that follows then returns at once because pauseFlag is
        // set.
        if (pauseFlag) {
            if (qCloudMediaPlayer != null) {
                qCloudMediaPlayer.pausePlay();
            }
        }
        doPlayNext();
        if (playerCallback != null) {
            playerCallback.onTTSPlayResume();
        }
    }

    @Override
    public void onTTSPlayStart() {
        doPlayNext();
        if (playerCallback != null) {
            playerCallback.onTTSPlayStart();
        }
    }

    @Override
    public void onTTSPlayStop() {
        if (playerCallback != null) {
            playerCallback.onTTSPlayStop();
        }
    }

    @Override
    public void onTTSPlayWait() {
        if (playerCallback != null) {
            // Waiting on the last line with no audio still in flight means playback is over: it
            // stops without keeping the cache and reports end instead of wait. Nothing happens
            // when there is no listener.
            if (audioText.isLastLine() && pendingRequests.get() <= 0) {
                // stopPlay sets stopFlag, so any audio still arriving is discarded and doPlayNext
                // requests nothing more.
                stopPlay(false);
                playerCallback.onTTSPlayEnd();
            } else {
                playerCallback.onTTSPlayWait();
            }
        }
    }

    /**
     * pause
     */
    public void pausePlay() {
        Log.d(TAG, "pause stopFlag:" + stopFlag + " pauseFlag:" + pauseFlag);
        // Pausing twice, or pausing after a stop, is logged and ignored, so pauseFlag and the
        // player stay in step.
        if (stopFlag || pauseFlag) {
            Log.d(TAG, "pause logic error");
            return;
        }
        pauseFlag = true;
        qCloudMediaPlayer.pausePlay();
    }

    /**
     * resume
     */
    public void resumePlay() {
        // Clearing pauseFlag lets doPlayNext run again. This method does not request a line
        // itself; that waits for the next player callback that calls doPlayNext.
        if (stopFlag) {
            return;
        }
        pauseFlag = false;
        qCloudMediaPlayer.resumePlay();
    }


    /**
     * set play volume
     */
    public void setPlayVolume(int volume) {
        if (qCloudMediaPlayer != null) {
            qCloudMediaPlayer.setPlayVolume(volume);
        }
    }

    /**
     * stop play
     */
    public void stopPlay(boolean keepCache) {
        // The flag is set before the player is stopped, so callbacks raised during forceStop
        // already see the stop and request nothing.
        stopFlag = true;
        qCloudMediaPlayer.forceStop(keepCache);
    }

    /**
     * Result of one asynchronous audio request: onComplete gets a successful parsed reply, and
     * onError gets a network, decode or server error.
     */
    public interface RequestCallback {
        /**
         * complete
         */
        void onComplete(TtsAudio ttsAudio);

        /**
         * error
         */
        void onError(TtsException e);
    }
}
