/*
 * Queues HTTP requests on a shared thread pool and returns at once; results reach the caller only
 * through the callback. GET parameters are URL-encoded into a query string. JSON posts first get
 * nonce, timestamp and sign fields, then go out as one JSON object. Each request is wrapped in a
 * FutureTask and kept in a list, which is cleared of finished tasks on every new submission.
 */
package com.lorsara.sdk.base.util.net;

import com.lorsara.sdk.base.util.MD5;
import com.lorsara.sdk.base.util.SignUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpRequest {

    private static List<FutureTask<String>> futureTaskList = new ArrayList<>();

    /**
     * Requests beyond five running ones wait in the 128-slot queue; extra threads start only once
     * that queue is full.
     */
    private static ExecutorService executors = new ThreadPoolExecutor(5, Integer.MAX_VALUE,
            20L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(128),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static synchronized void get(String url, Map<String, String> params, Map<String, String> header, HttpRequestCallBack callBack) {
        FutureTask<String> task = new FutureTask<>(new HttpTask(url, getParamStr(params), header, "GET", callBack));
        removeDoneTasks();
        futureTaskList.add(task);
        executors.execute(task);
    }

    public static void postJson(String url, Map<String, String> params, HttpRequestCallBack callBack) {
        postJson(url, params, null, callBack);
    }

    public static synchronized void postJson(String url, Map<String, String> params, Map<String, String> header, HttpRequestCallBack callBack) {
        FutureTask<String> task = new FutureTask<>(new HttpTask(url, getParamJson(params), header, "POST", callBack));
        removeDoneTasks();
        futureTaskList.add(task);
        executors.execute(task);
    }

    private static void removeDoneTasks() {
        // Walks backwards so that removing an index does not shift entries still to be checked.
        for (int i = futureTaskList.size() - 1; i >= 0; i--) {
            if (futureTaskList.get(i).isDone()) {
                futureTaskList.remove(i);
            }
        }
    }

    private static String getParamJson(Map<String, String> params) {
        // Writes into the caller's map, so these three fields stay in it after the call; sign is
        // put last, after nonce and timestamp are already in the map.
        params.put("nonce", MD5.getNonce());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("sign", SignUtil.getSign(params));
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

    private static String getParamStr(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue()));
            sb.append("&");
        }
        // Drops the trailing '&': {a=1, b="x y"} gives a=1&b=x+y, in the map's iteration order.
        return sb.substring(0, sb.length() - 1);
    }
}
