/*
 * Shows the user's saved coupons from FavoriteTicketTable and reloads them on every onResume. The
 * title's right text toggles the adapter's edit mode. In edit mode, taps on a row do nothing, and
 * the cancel button on a row removes that coupon and reloads the list. An empty list hides the
 * edit toggle and shows a toast. Outside edit mode, a tap opens the detail screen with the whole
 * list and the tapped position.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FavoriteTicketAdapter;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class FavoriteTicketListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    private FavoriteTicketAdapter mResultsAdapter;
    /**
     * The latest list read from the table; the same list object is handed to the adapter.
     */
    List<Ticket> ticketList;
    private BaseTitleBar mTitleBar;
    /**
     * Starts false by default and controls both the adapter's cancel buttons and whether row taps
     * open details.
     */
    private boolean isEditState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_ticket_page);
        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.lv_ticketlist);
        mResultsAdapter = new FavoriteTicketAdapter(this);
        mListView.setAdapter(mResultsAdapter);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_ticketpage_title_bar);
        mTitleBar.setTitleName("我的优惠券");
        mTitleBar.setTitleRightName("编辑");
        mTitleBar.hiddleRightDivider();
    }

    private void registerListener() {
        mListView.setOnItemClickListener(this);
        mTitleBar.getTitleLeftImg().setOnClickListener(this);
        mTitleBar.getTitleRightText().setOnClickListener(this);
        mResultsAdapter.setCancelCollectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is checked against the cancel image's id, and the tagged Ticket object
                // itself is passed to cancleTicket, not an id.
                if (v.getId() == R.id.img_cancel_collect) {
                    Ticket ticket = (Ticket) v.getTag();
                    if (ticket != null) {
                        FavoriteTicketTable.getInstance().cancleTicket(ticket);
                        initData();
                    }
                }
            }
        });

    }

    private void initData() {
        ticketList = FavoriteTicketTable.getInstance().getTicketList();
        mResultsAdapter.setList(ticketList);
        mResultsAdapter.notifyDataSetChanged();
        // When the list empties, the edit toggle is hidden. The toast repeats on each resume while
        // the list stays empty.
        if (ticketList.size() == 0) {
            mTitleBar.getTitleRightText().setVisibility(View.GONE);
            Hui800Utils.showToast(this, "您未收藏优惠券!");
        } else {
            mTitleBar.getTitleRightText().setVisibility(View.VISIBLE);
        }
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, FavoriteTicketListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBar.getTitleLeftImg()) {
            finish();
        } else if (view == mTitleBar.getTitleRightText()) {
            // Each tap flips the mode, swaps the label between edit and done, and redraws the rows
            // in the new mode.
            if (isEditState) {
                isEditState = false;
                mTitleBar.setTitleRightName("编辑");
            } else {
                isEditState = true;
                mTitleBar.setTitleRightName("完成");
            }
            mResultsAdapter.setEditStatus(isEditState);
            mResultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!isEditState) {
            // Passes the full adapter list and the tapped position so the detail screen can start
            // at that coupon; the last three arguments are left null.
            TicketDetailActivity.invoke(this, mResultsAdapter.getList(), position, null, null, null);
        }
    }
}
