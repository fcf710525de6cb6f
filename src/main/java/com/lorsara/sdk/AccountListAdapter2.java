/*
 * Feeds a list view with saved accounts, one row per UserInfo. It marks the account that
 * UserManager reports as most used and, outside mode 1, shows a remove button on each row. Row
 * count and items come straight from the accounts list, not from ArrayAdapter's own storage, so
 * changes to that list appear after notifyDataSetChanged. Remove taps are only passed to the
 * AccountRemoveListener; deleting the entry is left to whoever owns the list.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKDateUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;

import java.util.List;

class AccountListAdapter2 extends ArrayAdapter {
    private List<UserInfo> accounts;
    private AccountRemoveListener removeListener;
    /**
     * Mode 1 hides every row's remove button; any other value shows it.
     */
    private int manageMode = 1;
    private UserInfo currentUser = null;

    public AccountListAdapter2(Context context, List<UserInfo> accounts, AccountRemoveListener removeListener) {
        super(context, SDKResourceUtil.getLayoutId(context, "lorsara_account_manage_list_item"));
        this.accounts = accounts;
        this.removeListener = removeListener;
        // Computed here and again on each setManageMode call, so the ongoing tag reflects the list
        // as of the last of those calls.
        currentUser = UserManager.findMostUsedUser(accounts);
    }

    protected void setManageMode(int mode) {
        this.manageMode = mode;
        currentUser = UserManager.findMostUsedUser(accounts);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Overridden because the super constructor gets no items; the row count comes only from
        // accounts.
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = this.accounts.get(position);
        convertView = View.inflate(getContext(), SDKResourceUtil.getLayoutId(getContext(), "lorsara_account_manage_list_item"), null);

        ImageView accountIcon = convertView.findViewById(SDKResourceUtil.getId(getContext(), "lorsara_account_logo"));
        TextView accountName = convertView.findViewById(SDKResourceUtil.getId(getContext(), "lorsara_account_tv"));
        TextView lastTime = convertView.findViewById(SDKResourceUtil.getId(getContext(), "lorsara_last_time_tv"));
        TextView ongoingTag = convertView.findViewById(SDKResourceUtil.getId(getContext(), "lorsara_ongoing_tag"));
        ImageView delButton = convertView.findViewById(SDKResourceUtil.getId(getContext(), "lorsara_down_arrow_iv"));

        if (userInfo.equals(currentUser)) {
            ongoingTag.setVisibility(View.VISIBLE);
        } else {
            ongoingTag.setVisibility(View.GONE);
        }

        if (manageMode == 1) {
            delButton.setVisibility(View.GONE);
        } else {
            delButton.setVisibility(View.VISIBLE);
        }
        delButton.setImageResource(SDKResourceUtil.getDrawableId(getContext(), "lorsara_ic_remove"));
        delButton.setOnClickListener(view -> onRemoveClick(userInfo, view));
        if (userInfo.channel.equals("phone")) {
            // 如果是手机号登录，将手机号中间几位隐藏
            accountName.setText(userInfo.username.replaceAll("(\\d{3})\\d{6}(\\d{2})", "$1****$2"));
        } else {
            accountName.setText(userInfo.username);
        }
        // The localized last-login pattern receives the relative time that SDKDateUtil derives
        // from last_time.
        lastTime.setText(String.format(SDKResourceUtil.getString(getContext(), "lorsara_last_login"), SDKDateUtil.fromNow(getContext(), userInfo.last_time)));
        return convertView;
    }

    private void onRemoveClick(UserInfo userInfo, View v) {
        removeListener.onAccountRemove(userInfo);
    }

    interface AccountRemoveListener {
        void onAccountRemove(UserInfo userInfo);
    }
}
