/*
 * Offers three bed choices in a dialog: the user's own bed, another bed whose label comes from the
 * server, and a school bed that opens DromBedActivity. onCreate inflates the layout, wires the
 * three options to onClick, hides the second option and sends a getRule request keyed by the
 * bean's summer id. HttpManager later passes the reply to onNext, which decides whether the second
 * option appears. The context must be a BaseActivity, because it is cast for HttpManager. The
 * first two choices reach the caller only through OnChooseListener.
 */
package com.evtato.hqb.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.DromBedActivity;
import com.evtato.hqb.entity.SummerBean;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 暑假床位选择dialog
 */
public class ChooseBedDiaglog extends Dialog implements View.OnClickListener, HttpOnNextListener {
    private Context context;

    private OnChooseListener onChooseListener;

    private TextView tv_ownbed;
    private TextView tv_otherbed;
    private TextView tv_schoolbed;

    private SummerBean summerBean;

    public interface OnChooseListener {
        void onClick(String str);
    }

    /**
     * Without a listener, tapping the first two options does nothing, not even dismiss. Only the
     * school option still works.
     */
    public ChooseBedDiaglog(Context context, SummerBean summerBean) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.summerBean = summerBean;
    }

    public ChooseBedDiaglog(Context context, SummerBean summerBean, OnChooseListener onChooseListener) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.summerBean = summerBean;
        this.onChooseListener = onChooseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choose_bed);

        tv_ownbed = (TextView) findViewById(R.id.tv_ownbed);
        tv_otherbed = (TextView) findViewById(R.id.tv_otherbed);
        tv_schoolbed = (TextView) findViewById(R.id.tv_schoolbed);
        tv_ownbed.setOnClickListener(this);
        tv_otherbed.setOnClickListener(this);
        tv_schoolbed.setOnClickListener(this);
        // The option stays hidden until onNext finds a non-empty FLATIDS value.
        tv_otherbed.setVisibility(View.GONE);
        Map<String, Object> map = CallWSUtil.getParaMap(context);
        // The rule is requested by the summer bean's id. The reply arrives in onNext.
        map.put("summerid", summerBean.getSummerid());
        HttpGet httpGet = new HttpGet("getRule", "http://service.example/Apartment/summer/summerrule/get_rule", map);
        HttpManager httpManager = new HttpManager(this, (BaseActivity) context);
        httpManager.doHttpDeal(httpGet);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ownbed:
                // The dialog closes only when a listener exists. The caller receives the trimmed
                // label text.
                if (onChooseListener != null) {
                    onChooseListener.onClick(tv_ownbed.getText().toString().trim());
                    dismiss();
                }
                break;
            case R.id.tv_otherbed:
                if (onChooseListener != null) {
                    onChooseListener.onClick(tv_otherbed.getText().toString().trim());
                    dismiss();
                }
                break;
            case R.id.tv_schoolbed:
                // The dialog is dismissed first, and then the activity is started from the
                // dialog's context.
                dismiss();
                context.startActivity(new Intent(context, DromBedActivity.class));
                break;
            default:

                break;
        }
    }

    @Override
    public void onNext(String resulte, String mothead) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(resulte);
            JSONObject data = JSONCatch.parseJsonobject("data", jsonObject);
            // A missing data object or an empty FLATIDS value hides the option. Otherwise the raw
            // FLATIDS string becomes its label.
            if (data == null) {
                tv_otherbed.setVisibility(View.GONE);
            } else {
                String flatIDs = JSONCatch.parseString("FLATIDS", data);
                if (TextUtils.isEmpty(flatIDs)) {
                    tv_otherbed.setVisibility(View.GONE);
                } else {
                    tv_otherbed.setText(flatIDs);
                    tv_otherbed.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            // A malformed reply is only logged. The option keeps its current visibility.
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, so the second option keeps the hidden state set in onCreate.
     */
    @Override
    public void onError(Throwable e) {

    }
}
