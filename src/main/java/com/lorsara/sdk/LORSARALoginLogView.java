/*
 * Shows an overlay listing login records fetched from the server. The constructor inflates the
 * layout, wires the back button to remove the view from its parent, and starts
 * UserManager.fetchLoginLog at once. On success the "logs" array is bound to the list; on failure
 * a tip is shown and the overlay removes itself. Both removal paths cast getParent(), so the view
 * has to be attached to a ViewGroup before the back button is pressed or the request returns.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LORSARALoginLogView extends FrameLayout {
    private final ListView listView;
    public LORSARALoginLogView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's children directly to this
        // FrameLayout.
        inflate(context, SDKResourceUtil.getLayoutId(context,"lorsara_login_log_view"), this);
        setClipChildren(false);
        findViewById(SDKResourceUtil.getId(context,"lorsara_back")).setOnClickListener(v -> onBackClick(v));
        listView = findViewById(SDKResourceUtil.getId(context,"lorsara_list_view"));

        // The request starts during construction, so its callbacks may arrive soon after the view
        // is added.
        getData();
    }

    private void onBackClick(View v) {
        ((ViewGroup)getParent()).removeView(this);
    }

    private void getData() {
        LoadingDialog.show(getContext());
        UserManager.fetchLoginLog(new HttpRequestCallBack() {
            @Override
            protected void onError(int code, String errMessage) {
                super.onError(code, errMessage);
                ToastUtils.showNetTip(getContext(),code,errMessage);
                ((ViewGroup)LORSARALoginLogView.this.getParent()).removeView(LORSARALoginLogView.this);
            }

            @Override
            protected void onResponse(JsonObject data) {
                LoadingDialog.dismissDialog();
                bindLogs(data);
            }
        });
    }

    private void bindLogs(JsonObject data) {
        // The response must hold a "logs" JSON array. Each element is an object with device_name,
        // log_time and device_id.
        JsonArray logs = data.get("logs").getAsJsonArray();
        LogListAdapter adapter = new LogListAdapter(getContext(),logs);
        listView.setAdapter(adapter);
    }

    /**
     * The row count and the rows come from the JsonArray held here, not from ArrayAdapter's
     * internal item list.
     */
    class LogListAdapter extends ArrayAdapter<JsonArray>{
        JsonArray logs;

        public LogListAdapter(Context context, JsonArray logs) {
            super(context, SDKResourceUtil.getLayoutId(context,"lorsara_login_log_list_item"));
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JsonObject log = logs.get(position).getAsJsonObject();

            // Every call inflates a new row; convertView is not reused.
            View rowView = View.inflate(getContext(),SDKResourceUtil.getLayoutId(getContext(),"lorsara_login_log_list_item"),null);
            TextView tvTitle = rowView.findViewById(SDKResourceUtil.getId(getContext(),"lorsara_tv_title"));
            TextView tvTime = rowView.findViewById(SDKResourceUtil.getId(getContext(),"lorsara_tv_time"));
            TextView tvFlag = rowView.findViewById(SDKResourceUtil.getId(getContext(),"lorsara_flag"));
            tvTitle.setText(log.get("device_name").getAsString());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // log_time is in seconds, and Date needs milliseconds. For example, 90 becomes 90000
            // ms. The time is formatted in the device's default time zone.
            String time = format.format(new Date(log.get("log_time").getAsLong()*1000));
            // The "lorsara_last_login_time" string is a format string that takes the formatted
            // time as its argument.
            tvTime.setText(String.format(SDKResourceUtil.getString(getContext(),"lorsara_last_login_time"),time));

            // The flag is visible only on records whose device_id equals this device's Android ID,
            // which marks the current device.
            tvFlag.setVisibility(log.get("device_id").getAsString().equals(DeviceUtil.getAndroidId(getContext()))?
                    VISIBLE:GONE);

            return rowView;
        }
    }
}
