/*
 * Performs one blocking HTTP exchange on a pool thread and turns the reply into a callback on the
 * Android main thread. request() appends GET parameters to the URL or writes them as the POST
 * body, and reads the body only for status 200. A non-empty body is parsed as a BaseResponse and
 * routed to onResponse or onError by its code. An empty or failed reply goes to onError with the
 * code and message that request() stored in errorCode and errorMsg. Interrupt checks between steps
 * keep a cancelled task from posting a callback.
 */
package com.lorsara.sdk.base.util.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

class HttpTask implements Callable<String> {

    private String url;
    private String params;
    private Map<String, String> header;
    private String requestMethod = "GET";
    private int errorCode;
    private String errorMsg;
    private HttpRequestCallBack callBack;

    public HttpTask(String url, String params, Map<String, String> header, String requestMethod,
                    HttpRequestCallBack callBack) {
        this.params = params;
        this.url = url;
        this.header = header;
        this.requestMethod = requestMethod;
        this.callBack = callBack;
    }

    /**
     * Returns a configured connection that is not yet connected, or null if the URL is malformed
     * or opening fails; only non-GET methods enable output, so a body can be written.
     */
    public static HttpURLConnection getHttpUrlConnection(String url, String method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (!method.equals("GET")) {
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            // Content-Type
            conn.setRequestProperty("Charset", "UTF-8");
            String contentType = "application/json;charset=utf-8";
            if (method.equals("GET")) {
                contentType = "application/x-www-form-urlencoded";
            }
            conn.setRequestProperty("Content-Type", contentType);
            return conn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String request(String url, String params) {
        HttpURLConnection conn = null;
        try {
            if (requestMethod.equals("GET") && !TextUtils.isEmpty(params)) {
                url += url.contains("?") ? "&" + params : "?" + params;
            }
            this.url = url;
            SDKLogUtil.net(url);
            SDKLogUtil.net(params);
            conn = getHttpUrlConnection(url, requestMethod);
            // -1 marks a local failure, as opposed to an HTTP status.
            if (conn == null) {
                errorMsg = "connection is null.";
                errorCode = -1;
                return null;
            }
            // header
            conn.setRequestMethod(requestMethod);
            // Custom headers are set after the defaults, so one with the same name, such as
            // Content-Type, replaces it.
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // POST
            if (requestMethod.equals("POST")) {
                // Opening the output stream starts the connection, so all headers must already be
                // set.
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.write(params.getBytes("utf-8"));
                os.flush();
                os.close();
            }
            // Only 200 counts as success; a 201 or 204 takes the error path with a null result.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return getResult(conn.getInputStream());
            }
            errorMsg = conn.getResponseMessage();
            errorCode = conn.getResponseCode();
            return null;
        } catch (IOException e) {
            // Timeouts after 15 seconds and other I/O failures all become code -1.
            errorCode = -1;
            errorMsg = e.getLocalizedMessage();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Line breaks are dropped when lines are joined; the reader uses the platform default charset.
     */
    private String getResult(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        isr.close();
        return sb.toString();
    }

    @Override
    public String call() throws Exception {
        // Set when the FutureTask is cancelled with interruption.
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }
        String responseString = request(url, params);
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }
        SDKLogUtil.net(url);
        SDKLogUtil.net(responseString);
        // Without a callback, the request still runs but the reply is only logged.
        if (callBack == null) {
            return null;
        }
        if (!TextUtils.isEmpty(responseString)) {
            // 请求正常并且返回结果
            try {
                // A body that fails to parse or yields null ends in the catch below as error -1.
                BaseResponse baseResponse = SDKGsonUtil.fromJson(responseString, BaseResponse.class);
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                // code等于1000表示命令执行成功
                if (baseResponse.code == 1000) {
                    // 回传到主线程
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onResponse(baseResponse.data));
                } else {
                    // 返回结果有错误信息
                    new Handler(Looper.getMainLooper()).post(() -> callBack.onError(baseResponse.code, baseResponse.msg));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                new Handler(Looper.getMainLooper()).post(() -> callBack.onError(-1, e.getLocalizedMessage()));
            }
        } else {
            // 网络异常
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }
            // A 200 reply with an empty body also arrives here, with code 0 and a null message,
            // since request() set neither field.
            new Handler(Looper.getMainLooper()).post(() -> callBack.onError(errorCode, errorMsg));
        }
        // Becomes the FutureTask's result; callers receive the reply only through the callbacks
        // above.
        return responseString;
    }
}
