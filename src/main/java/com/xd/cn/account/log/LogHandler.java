/*
 * Buffers log entries per topic on a single looper thread and posts them as JSON batches over
 * HTTP. Callers enqueue through sendLogMessage, which posts a LOG_TYPE message; handleMessage then
 * adds the entry to its topic's list in messageListMap and sends a batch once that list reaches
 * the config's groupSize. While entries stay pending, a LOG_DELAY message is posted five seconds
 * later, and handling it drains every topic in groupSize chunks. Uploads use blocking OkHttp
 * calls, so they run on the handler's own thread, and this class touches messageListMap only from
 * code reached through handleMessage.
 */
package com.xd.cn.account.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.MediaType;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.Response;
import com.xd.cn.account.log.constants.CommonHeader;
import com.xd.cn.account.log.constants.CommonParam;
import com.xd.cn.account.log.entities.LogConfig;
import com.xd.cn.account.log.entities.LogMessage;
import com.xd.cn.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程上传日志 Handler
 */
class LogHandler extends Handler {

    /**
     * Message what codes: LOG_TYPE carries one LogMessage in obj, and LOG_DELAY carries nothing
     * and triggers a full flush of every topic.
     */
    private static final int LOG_TYPE = 1;
    private static final int LOG_DELAY = 2;
    public static final String REPORT_URL = "https://tap-android-logs.cn-beijing.log.aliyuncs.com/logstores/tds-sdk-logs/track";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Delay in milliseconds before a LOG_DELAY flush runs.
     */
    public static final int DELAY_MILLIS = 5 * 1000;
    /**
     * Per-topic cap: once a list holds this many entries, new entries for that topic are dropped
     * and the flush pass stops at that topic.
     */
    public static final int MESSAGES_EXCEED = 2000;
    public Map<String, String> headers = new HashMap();

    /**
     * Built in the constructor with a logging interceptor and shared by every upload request.
     */
    public OkHttpClient okHttpClient;

    // 按 topic 分组的待上传日志
    Map<String, List<LogMessage>> messageListMap = new HashMap<>();

    /**
     * The looper decides which thread handles messages and so which thread runs the blocking
     * uploads; LogHandlerThread passes its own background looper.
     */
    public LogHandler(Looper looper) {
        super(looper);

        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        okHttpClient = new OkHttpClient.Builder().addInterceptor(logInterceptor).build();
    }

    @Override
    public void handleMessage(Message msg) {
        // Both codes share one block, and any other what value is ignored.
        switch (msg.what) {
            case LOG_TYPE:
            case LOG_DELAY: {
                if (msg.what == LOG_TYPE) {
                    // A LOG_TYPE message without a LogMessage payload is discarded without any log
                    // output.
                    if (!(msg.obj instanceof LogMessage)) {
                        return;
                    }
                    LogMessage logMessage = (LogMessage) msg.obj;
                    // 符合条件，开始上传数据
                    doUploadLog(logMessage);
                } else {
                    doUploadLog();
                }
            }
            break;
        }
    }

    // 将日志加入待上传队列
    public void sendLogMessage(LogConfig logConfig, String message, String customTag) {
        // Wraps the arguments and posts them, so the calling thread returns at once and all list
        // work happens on the looper thread.
        LogMessage tdsLog = new LogMessage(logConfig, message, customTag);
        Message msg = Message.obtain(this, LOG_TYPE, tdsLog);
        sendMessage(msg);
    }


    /**
     * 5秒后发送统计消息，尝试调用网络接口
     */
    public void sendLogMessageDelayed() {
        // Each call queues its own message, and earlier pending flushes are not removed.
        Message msg = Message.obtain(this, LOG_DELAY);
        sendMessageDelayed(msg, DELAY_MILLIS);
    }

    /**
     * 检测是否还有待发送的统计
     */
    private boolean checkShouldUpload() {
        // Returns true as soon as any topic list is non-empty; an empty map yields false.
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测统计数量是否过多
     */
    private boolean checkAbnormal(List<LogMessage> messageList) {
        // A null list counts as normal, while a size of 2000 or more counts as abnormal.
        if (messageList != null && messageList.size() >= MESSAGES_EXCEED) {
            return true;
        }
        return false;
    }

    private void doUploadLog(LogMessage logMessage) {
        LogConfig logConfig = logMessage.logConfig;
        List<LogMessage> logMessagesList;
        // The first entry for a topic creates and registers its list; grouping is by topic alone,
        // so two configs with the same topic share one list.
        if (messageListMap.containsKey(logConfig.topic)) {
            logMessagesList = messageListMap.get(logConfig.topic);
        } else {
            logMessagesList = new ArrayList<>();
            messageListMap.put(logConfig.topic, logMessagesList);
        }
        // Reached only when the map holds a null value for this topic.
        if (logMessagesList == null) {
            return;
        }

        // 如果统计数量过多，认为数据异常，不再加入队列
        if (checkAbnormal(logMessagesList)) {
            return;
        }

        // 添加日志到队列
        logMessagesList.add(logMessage);

        // 当积累到达 groupSize 时，执行日志上传
        if (logMessagesList.size() >= logConfig.groupSize) {
            // For example, with groupSize 3 the third added entry makes the size 3, and entries 0
            // to 2 are sent as one batch; a successful response removes them from the queue.
            List<LogMessage> dealLogMessageList = logMessagesList.subList(0, logConfig.groupSize);
            try {
                RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(dealLogMessageList).toString());
                Request request = new Request
                        .Builder()
                        .url(LogHandler.REPORT_URL)
                        .addHeader(CommonHeader.X_LOG_API_VERSION,"0.6.0")
                        .addHeader(CommonHeader.X_LOG_BODYRAWSIZE,"3145728")
                        .post(body)
                        .build();
                // execute() blocks the looper thread until the server answers; the response is
                // closed at once because only its status is read.
                Response response = okHttpClient.newCall(request).execute();
                response.close();
                // On a non-success status the entries stay queued and a delayed flush is scheduled
                // to retry them.
                if (response.isSuccessful()) {
                    logMessagesList.removeAll(dealLogMessageList);
                } else {
                    sendLogMessageDelayed();
                }
            } catch (Exception e) {
                // A network or JSON error also keeps the entries and schedules a retry, then
                // returns without running the pending check below.
                TDSLogger.e(e.getMessage());
                sendLogMessageDelayed();
                return;
            }
        }

        // Any entry still queued in any topic, including a batch below groupSize, schedules
        // another flush in five seconds, so a partly filled batch is not left waiting for more
        // entries.
        if (checkShouldUpload()) {
            // pending logs remain, send message delayed
            sendLogMessageDelayed();
        }
    }

    /**
     * Drains each topic's list in chunks until it is empty; a failure or an abnormal list ends the
     * whole pass, leaving later topics for the next flush.
     */
    private void doUploadLog() {
        // 上传日志
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            // 每组配置对应一组节点待发送数据,不同配置之间不能上传到一起去
            if (entry.getValue() != null) {
                List<LogMessage> logMessagesList = entry.getValue();
                while (logMessagesList.size() > 0) {
                    // The chunk size comes from the first queued entry's config; for example, 7
                    // pending entries with groupSize 3 go out as batches of 3, 3 and 1.
                    LogConfig logConfig = logMessagesList.get(0).logConfig;
                    int dealSize = Math.min(logMessagesList.size(), logConfig.groupSize);
                    try {
                        // A list at the cap ends the pass without sending anything or scheduling a
                        // retry.
                        if (checkAbnormal(logMessagesList)) {
                            return;
                        }
                        List<LogMessage> dealLogMessageList = logMessagesList.subList(0, dealSize);
                        RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(dealLogMessageList).toString());
                        Request request = new Request
                                .Builder()
                                .url(LogHandler.REPORT_URL)
                                .addHeader(CommonHeader.X_LOG_API_VERSION, "0.6.0")
                                .addHeader(CommonHeader.X_LOG_BODYRAWSIZE, "3145728")
                                .post(body)
                                .build();
                        Response response = okHttpClient.newCall(request).execute();
                        response.close();
                        // Success removes the chunk so the while loop moves on; failure
                        // reschedules and ends the pass, so the retry starts again from the front
                        // of the list.
                        if (response.isSuccessful()) {
                            logMessagesList.removeAll(dealLogMessageList);
                        } else {
                            sendLogMessageDelayed();
                            return;
                        }
                    } catch (Exception e) {
                        sendLogMessageDelayed();
                        e.printStackTrace();
                        return;
                    }
                }

            }
        }
    }

    /**
     * Builds one request body in which topic, the optional source and the non-empty tags come from
     * the first entry's config, and each entry becomes an element of the logs array.
     */
    private JSONObject makeUploadJsonObject(List<LogMessage> logMessageList) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray logArray = new JSONArray();
        for (int i = 0; i < logMessageList.size(); i++) {
            LogMessage logMessage = logMessageList.get(i);
            LogConfig logConfig = logMessage.logConfig;
            // Entries in a batch come from one topic list, so the first entry's header fields
            // stand for the whole batch.
            if (i == 0) {
                result.put(CommonParam.TOPIC, logConfig.topic);
                if (!TextUtils.isEmpty(logConfig.source)) {
                    result.put(CommonParam.SOURCE, logConfig.source);
                }
                JSONObject tags = new JSONObject();
                for (Map.Entry<String, String> tagEntry : logConfig.tagsMap.entrySet()) {
                    // Tags whose value is empty or null are left out.
                    if (!TextUtils.isEmpty(tagEntry.getValue())) {
                        tags.put(tagEntry.getKey(), tagEntry.getValue());
                    }
                }
                result.put(CommonParam.TAGS, tags);
            }
            JSONObject log = new JSONObject();
            log.put(CommonParam.MESSAGE, logMessage.message);
            if (!TextUtils.isEmpty(logMessage.customTag)) {
                log.put(CommonParam.LOG_TAG, logMessage.customTag);
            }
            // Every entry is labelled Debug, and its version fields come from that entry's own
            // config.
            log.put(CommonParam.LOGTYPE, "Debug");
            log.put(CommonParam.SDK_VERSION_CODE, String.valueOf(logConfig.sdkVersionCode));
            log.put(CommonParam.SDK_VERSION_NAME, logConfig.sdkVersionName);
            logArray.put(log);
        }
        // An empty list yields an object with neither topic nor logs keys.
        if (logArray.length() > 0) {
            result.put(CommonParam.LOGS, logArray);
        }
        return result;
    }
}
