/*
 * Lists the banks stored in the local BankTable for following credit cards. It is started for a
 * result through invoke and always finishes with RESULT_OK. refresh reloads the table and, unless
 * told the action was cancelled, scrolls to the bank whose id was last given to setBankId.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.LinkCreditAdapter;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

/**
 * 信用卡关注
 */
public class LinkCreditCardActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleBar mTitleBar;
    private LinkCreditAdapter mAdapter;
    private ListView mListView;
    /**
     * Rows currently shown; it stays as read from the table even when empty, and refresh does
     * nothing while it is null.
     */
    private List<Bank> bankList;
    /**
     * Id of the bank to scroll to on the next non-cancelled refresh.
     */
    private String mBankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_link_credit);
        mListView = (ListView) findViewById(R.id.lv_link_credit);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_link_credit_bar);
        initView();
        initData();
        registerListener();
    }

    private void initView() {
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleName("信用卡关注");
        mTitleBar.hiddleRightDivider();
        mAdapter = new LinkCreditAdapter(this);
        bankList = BankTable.getInstance().getAllBank();
        // When the table has no banks the adapter is never attached, so the list stays blank.
        if (!Hui800Utils.isEmpty(bankList)) {
            mAdapter.setList(bankList);
            mListView.setAdapter(mAdapter);
        }
    }

    private void registerListener() {
        mTitleBar.setBackListener(this);
    }

    private void initData() {

    }

    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LinkCreditCardActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so the caller receives RESULT_OK however the
        // screen closes.
        this.setResult(Activity.RESULT_OK);
        super.finish();
    }

    public void setBankId(String id) {
        this.mBankId = id;
    }


    public void refresh(boolean isCancel) {
        if (bankList != null) {
            // The held list is cleared, then replaced by a fresh read of the table that the
            // adapter is given again.
            bankList.clear();
            bankList = BankTable.getInstance().getAllBank();
            mAdapter.setList(bankList);
            mAdapter.notifyDataSetChanged();
            if (!isCancel) {
                // 滚动到当前选中的银行
                int selection = 0;
                Bank bank = null;
                for (int i = 0; i < bankList.size(); i++) {
                    bank = bankList.get(i);
                    if (bank.id.equals(mBankId)) {
                        selection = i;
                        break;
                    }
                }
                mListView.setSelection(selection);
            }

        }
    }
}
