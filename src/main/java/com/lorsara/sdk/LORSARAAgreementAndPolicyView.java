/*
 * Shows the user agreement or the privacy policy as HTML, switched by two radio buttons. Both
 * texts are fetched once at construction while a loading dialog shows. On response, the strings
 * are cached and the checked button decides which one appears. On error, a network tip is shown
 * and the page removes itself. The radio listeners read the cached strings.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

public class LORSARAAgreementAndPolicyView extends FrameLayout {

    private final RadioButton agreementRadio;
    private final RadioButton policyRadio;
    private final TextView contentView;

    /**
     * Both stay null until the fetch responds.
     */
    private String agreementText;
    private String policyText;

    public LORSARAAgreementAndPolicyView(Context context) {
        super(context);
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_agreement_and_policy_view"), this);
        setClipChildren(false);
        findViewById(SDKResourceUtil.getId(context, "lorsara_back")).setOnClickListener(this::onBackClick);
        agreementRadio = findViewById(SDKResourceUtil.getId(context, "lorsara_rb_agreement"));
        policyRadio = findViewById(SDKResourceUtil.getId(context, "lorsara_rb_policy"));
        contentView = findViewById(SDKResourceUtil.getId(context, "lorsara_content_tv"));


        agreementRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener reacts only to its own button becoming checked; the false call
                // from the button being unchecked is ignored.
                if (isChecked) {
                    contentView.setText(Html.fromHtml(agreementText));
                }
            }
        });
        policyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contentView.setText(Html.fromHtml(policyText));
                }
            }
        });
        getData();
    }

    private void getData() {
        LoadingDialog.show(getContext());
        UserManager.fetchAgreementPolicy(new HttpRequestCallBack() {
            @Override
            protected void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                ToastUtils.showNetTip(LORSARAAgreementAndPolicyView.this.getContext(), errorCode, msg);
                removeSelf(LORSARAAgreementAndPolicyView.this);
            }

            @Override
            protected void onResponse(JsonObject data) {
                LoadingDialog.dismissDialog();
                agreementText = data.get("agreement").getAsString();
                policyText = data.get("policy").getAsString();
                // The agreement is the default whenever the policy button is not checked.
                if (policyRadio.isChecked()) {
                    contentView.setText(Html.fromHtml(policyText));
                } else {
                    contentView.setText(Html.fromHtml(agreementText));
                }
            }
        });
    }

    private void onBackClick(View view) {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);
    }

    /**
     * Static so the anonymous callback can detach the page, doing the same as onBackClick.
     */
    static void removeSelf(LORSARAAgreementAndPolicyView view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.removeView(view);
    }
}
