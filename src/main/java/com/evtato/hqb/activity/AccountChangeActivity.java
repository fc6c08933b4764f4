/*
 * Lists the stored accounts from GradeService and lets the user switch to another account, add
 * one, or delete entries in edit mode. The list is loaded once in initView and backs AdminAdapter,
 * so database deletions must also be applied to that list. The header text button flips isDelete,
 * which shows the delete icons and hides the add button. The current account is found by comparing
 * the "adminid" preference with each row's "adminid" as a string. That row shows a marker icon,
 * does not open the unlock screen and gets no delete listener.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AccountChangeActivity extends BaseActivity {
    private ListView lv_account;
    private TextView setting;
    private TextView tv_add_account;
    /**
     * Each row map is keyed by "adminid", "userAccount" and "roleName"; the adapter reads this
     * same list object, so removing from it is what changes the visible rows.
     */
    private List<Map<String,Object>> accountlist;
    private GradeService service;
    /**
     * Read on every getView call to decide whether the delete icons are visible.
     */
    private boolean isDelete = false;
    private AdminAdapter adminAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change);
        initView();
    }

    private void initView() {
        findview(R.id.right_iv).setVisibility(View.GONE);
        ((TextView)findview(R.id.mid_tv)).setText("账号切换");
        service=new GradeService(this);
        lv_account = (ListView) findview(R.id.lv_account);
        setting= (TextView) findview(R.id.right_tv);
        tv_add_account= (TextView) findview(R.id.tv_add_account);
        setting.setVisibility(View.VISIBLE);
        setting.setText("编辑");
        // Clicks are routed to this activity's onClick, which matches on R.id.right_tv; clearing
        // the compound drawables leaves only the text label.
        setting.setOnClickListener(this);
        setting.setCompoundDrawables(null,null,null,null);
        tv_add_account.setOnClickListener(this);
        // Loaded before the adapter is created, so getCount has data on the first layout.
        accountlist=service.getAdminList();
        adminAdapter = new AdminAdapter();
        lv_account.setAdapter(adminAdapter);
        lv_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only other accounts open the unlock screen
                if(!SharePreUtils.read(AccountChangeActivity.this, "adminid").equals("" + accountlist.get(position).get("adminid"))) {
                    Intent i = new Intent(AccountChangeActivity.this, UnlockActivity.class);
                    // The cast throws ClassCastException if the row map is not Serializable at
                    // runtime.
                    i.putExtra("Account", (Serializable) accountlist.get(position));
                    startActivity(i);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_add_account:
                Intent intent = new Intent(AccountChangeActivity.this, LoginActivity.class);
                intent.putExtra("comefrom", "addAccount");
                startActivity(intent);
                break;
            case R.id.right_tv:
                // The first tap sets isDelete to true, labels the button "完成" and hides the add
                // button; a second tap restores both.
                isDelete=!isDelete;
                setting.setText(isDelete?"完成":"编辑");
                tv_add_account.setVisibility(isDelete?View.GONE:View.VISIBLE);
                // Rebuilds the rows so the delete icons follow the new mode.
                adminAdapter.notifyDataSetChanged();
                break;
        }
    }

    class AdminAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return accountlist.size();
        }

        @Override
        public Object getItem(int position) {
            return accountlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row, so the listeners below are always bound to this
            // position.
            View v = LayoutInflater.from(AccountChangeActivity.this).inflate(R.layout.item_admin,null);
            TextView tv = (TextView) v.findViewById(R.id.item_tv_admin);
            ImageView iv = (ImageView) v.findViewById(R.id.item_iv_admin);
            ImageView delete = (ImageView)v.findViewById(R.id.item_account_delete);
            tv.setText(accountlist.get(i).get("userAccount")+"("+accountlist.get(i).get("roleName")+")");
            // The marker icon is shown only on the logged-in account's row.
            iv.setVisibility(SharePreUtils.read(AccountChangeActivity.this,"adminid").equals(""+accountlist.get(i).get("adminid"))?View.VISIBLE:View.GONE);
            delete.setVisibility(isDelete?View.VISIBLE:View.GONE);
            // The current account gets no delete listener, so tapping its icon in edit mode does
            // nothing.
            if(SharePreUtils.read(AccountChangeActivity.this,"adminid").equals(""+accountlist.get(i).get("adminid"))){

            }else{
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog(AccountChangeActivity.this).builder().setContent("是否删除")
                            .setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).setPositiveButton("确认删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the account from storage first and then from the in-memory
                            // list, both using the position i captured when the row was built.
                            service.deleteAccount("" + accountlist.get(i).get("adminid"));
                            // Keeps the remove call in bounds if the list has shrunk since this
                            // row was drawn.
                            if(i<accountlist.size()){
                                accountlist.remove(i);
                            }
                            // Redrawing rebinds every listener to the shifted positions after the
                            // removal.
                            notifyDataSetChanged();
                        }
                    }).show();
                }
            });}
            return v;
        }
    }
}
