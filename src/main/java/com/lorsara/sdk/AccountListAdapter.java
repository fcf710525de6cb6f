/*
 * Backs a list widget with saved Account entries, showing each entry's account text in a row whose
 * layout and view IDs are looked up by resource name at runtime. Count, items and rows all come
 * from the list passed to the constructor, not from the ArrayAdapter's own storage.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKResourceUtil;

import java.util.List;

class AccountListAdapter extends ArrayAdapter {

    private List<Account> accounts;

    public AccountListAdapter(Context context, List<Account> accounts) {
        super(context, SDKResourceUtil.getLayoutId(context, "lorsara_account_list_item"));
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    @Override
    public Object getItem(int i) {
        return accounts.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Account account = accounts.get(i);
        // A fresh row is inflated on every call, and the recycled view argument is ignored.
        View rowView = View.inflate(this.getContext(), SDKResourceUtil.getLayoutId(this.getContext(), "lorsara_account_list_item"), null);
        TextView accountTV = rowView.findViewById(SDKResourceUtil.getId(this.getContext(), "lorsara_account_tv"));
        accountTV.setText(account.account);
        return rowView;
    }
}
