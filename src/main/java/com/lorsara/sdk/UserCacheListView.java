/*
 * Drop-down of cached login accounts. In view mode (1), tapping a row selects that account and the
 * add button starts a new login. In manage mode (2), the adapter offers per-row deletion,
 * confirmed by a dialog and written back to shared preferences under "user_cache_list". The list
 * height is capped at two rows and recomputed after each deletion. dismiss detaches the view and
 * notifies the optional listener, and an empty cache triggers it.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.SharedPreferencesUtils;

import java.util.List;

public class UserCacheListView extends FrameLayout {

    private final AccountListAdapter2 adapter;
    private final ListView listView;
    /**
     * removeUser deletes from both this list and a freshly fetched cache list, so the adapter and
     * the stored list stay in step whether or not they are the same object.
     */
    private final List<UserInfo> accounts;
    private AddAccountListener addListener;
    private int editMode; //1 查看 2 管理
    private PopupWindow.OnDismissListener dismissListener;
    private final FrameLayout addView;
    private final FrameLayout deleteView;
    private final TextView doneView;
    private final View lineView;

    public UserCacheListView(Context context, AccountSelectListener accountSelectListener,
                             AddAccountListener addAccountListener, CloseClickListener closeClickListener) {
        super(context);
        editMode = 1;
        addListener = addAccountListener;
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_user_cache_view"), this);
        setClipChildren(false);
        listView = findViewById(SDKResourceUtil.getId(context, "lorsara_user_cache_list"));
        findViewById(SDKResourceUtil.getId(context, "lorsara_close")).setOnClickListener(v -> closeClickListener.onCloseClick());
        findViewById(SDKResourceUtil.getId(context, "lorsara_root")).setOnClickListener(this::onRootClick);

        addView = findViewById(SDKResourceUtil.getId(context, "lorsara_tv_add"));
        deleteView = findViewById(SDKResourceUtil.getId(context, "lorsara_tv_del"));
        doneView = findViewById(SDKResourceUtil.getId(context, "lorsara_tv_done"));
        lineView = findViewById(SDKResourceUtil.getId(context, "lorsara_view_line"));
        addView.setOnClickListener(this::onAddClick);
        deleteView.setOnClickListener(this::onEditClick);
        doneView.setOnClickListener(this::onDoneClick);

        accounts = UserManager.getUserCacheList();
        adapter = new AccountListAdapter2(context, accounts, this::confirmDelete);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(accountSelectListener, parent, view, position, id));

        // Must run after setAdapter, since it measures through the list's adapter.
        setListViewHeight(listView);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private void onEditClick(View view) {
        toggleEditMode();
    }

    private void onDoneClick(View view) {
        toggleEditMode();
    }


    /**
     * Measures only the first row and multiplies its height by the row count, capped at two. For
     * example, a 48-pixel row gives 96 for five accounts and 48 for one.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            // pre-condition
            return;
        }

        // show at most two rows
        View listItem = adapter.getView(0, null, listView);
        listItem.measure(0, 0);
        int listItemMeasuredHeight = listItem.getMeasuredHeight();

        int size = adapter.getCount();
        int totalHeight;
        LinearLayout.LayoutParams layoutParams = null;
        if (size <= 2) {
            totalHeight = listItemMeasuredHeight * size;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        } else if (size > 2) {
            totalHeight = listItemMeasuredHeight * 2;
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        }
        listView.setLayoutParams(layoutParams);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void onItemClick(AccountSelectListener accountSelectListener, AdapterView<?> parent, View view, int position, long id) {
        // The view is removed before the listener runs, so the listener sees it already gone.
        dismiss();
        accountSelectListener.onSelect(accounts.get(position));
    }

    interface AccountSelectListener {
        void onSelect(UserInfo accountModel);
    }

    private void onAddClick(View view) {
        // More than four means five or more cached accounts, which shows the "full" dialog instead
        // of adding.
        if (UserManager.getUserCacheList().size() > 4) {
            CommonTipDialog.showConfirmDialog(getContext(), SDKResourceUtil.getString(getContext(), "lorsara_cached_account_full"), null);
        } else {
            addListener.onAdd();
            dismiss();
        }
    }

    interface AddAccountListener {
        void onAdd();
    }

    //确认是否要删除该条账号
    private void confirmDelete(UserInfo userInfo) {
        CommonTipDialog.showTipDialog(getContext(), SDKResourceUtil.getString(getContext(), "lorsara_del_login_log_tip"),
                SDKResourceUtil.getString(getContext(), "lorsara_confirm_del"),
                SDKResourceUtil.getString(getContext(), "lorsara_cancel"),
                (View v) -> removeUser(userInfo, v));
    }

    //切换编辑模式/查看模式
    private void toggleEditMode() {
        // An empty cache closes the drop-down instead of switching mode.
        if (UserManager.getUserCacheList().isEmpty()) {
            dismiss();
            return;
        }

        // Flips between 1 and 2. Mode 1 shows add, delete and the divider; mode 2 shows only done.
        editMode = editMode == 1 ? 2 : 1;
        adapter.setManageMode(editMode);
        addView.setVisibility(editMode == 1 ? VISIBLE : GONE);
        deleteView.setVisibility(editMode == 1 ? VISIBLE : GONE);
        lineView.setVisibility(editMode == 1 ? VISIBLE : GONE);
        doneView.setVisibility(editMode == 2 ? VISIBLE : GONE);

    }

    private void removeUser(UserInfo accountModel, View view) {
        List<UserInfo> list = UserManager.getUserCacheList();
        // Removal matches by UserInfo.equals, which compares user_id only.
        list.remove(accountModel);
        // Persisted as JSON through LORSARA.activity, so init must have stored an activity.
        SharedPreferencesUtils.setParam(LORSARA.activity, "user_cache_list", SDKGsonUtil.toJson(list));
        accounts.remove(accountModel);
        adapter.notifyDataSetChanged();
        // Deleting the last account closes the view; otherwise the height shrinks to the remaining
        // rows.
        if (UserManager.getUserCacheList().isEmpty()) {
            dismiss();
        } else {
            setListViewHeight(listView);
        }
    }
}
