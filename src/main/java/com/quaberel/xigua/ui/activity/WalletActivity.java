/*
 * Shows the user's avatar, name, balance and a paged list of red-pocket history. initData sets up
 * the list and requests the balance and page 1; the results come back through showBalance and
 * redPocketListCallback. A scroll that comes to rest at the bottom requests the next page, and the
 * callback decides from the page size whether paging continues. refreshData reloads the balance
 * and page 1. The buttons close the screen, open withdrawal with the shown balance, or open
 * recharge.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.WalletPresenter;
import com.quaberel.xigua.adapter.WalletHistoryAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.base.MyApplication;
import com.quaberel.xigua.common.bean.response.WalletHistoryResponse;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户钱包类
 */
public class WalletActivity extends BaseActivity<WalletActivity, WalletPresenter> implements View.OnClickListener {

    protected ImageView mIvHome;
    protected View mNameHead;
    protected ImageView mIvRecharge;
    protected ImageView mIvWithdraw;
    protected TextView mTvBalance;
    protected RecyclerView mRvHistory;
    protected TextView walletTvUnit;
    private WalletHistoryAdapter historyAdapter;
    /**
     * Shared by reference with the adapter: cleared for page 1 and appended to for later pages.
     */
    private List<WalletHistoryResponse.DataBean> histories;
    private ImageView mCivHead;
    private TextView mTvName;
    private int page = 1;
    /**
     * NORMAL allows a scroll load, LOAD_MORE is set once a request is sent, and the callback sets
     * NORMAL or NO_MORE. NO_MORE stays until a page of 20 or more rows arrives, for example after
     * refreshData.
     */
    private int recycler_state = STATE_NORMAL;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOAD_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private View mLLEmpty;
    private TextView mTvEmpty;

    @Override
    protected void inflateView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        inflateContent(R.layout.activity_wallet);
        setToolbar(View.GONE);
        mIvHome = findViewById(R.id.wallet_iv_home);
        mIvHome.setOnClickListener(this);
        mNameHead = findViewById(R.id.wallet_tv_name_head);
        mNameHead.setOnClickListener(this);
        mTvBalance = findViewById(R.id.wallet_tv_balance);
        mIvWithdraw = findViewById(R.id.wallet_iv_withdraw);
        mIvWithdraw.setOnClickListener(this);
        mIvRecharge = findViewById(R.id.wallet_iv_recharge);
        mIvRecharge.setOnClickListener(this);
        mRvHistory = findViewById(R.id.wallet_rv_history);
        mCivHead = findViewById(R.id.wallet_civ_head);
        mTvName = findViewById(R.id.wallet_tv_name);
        mLLEmpty = findViewById(R.id.emptyView_ll_empty);
        mTvEmpty = findViewById(R.id.emptyView_tv_empty);

        // The avatar and name come from the application instance, not from a presenter request.
        Glide.with(this)
                .load(MyApplication.getInstance().getAvatarUrl())
                .thumbnail(0.5f)
                .centerCrop().into(mCivHead);
        mTvName.setText(MyApplication.getInstance().getUserName());

    }

    @Override
    protected WalletPresenter initPresenter() {
        return new WalletPresenter();
    }

    @Override
    protected void initData() {
        // Created before the first history request so the callback has a list to fill.
        histories = new ArrayList<>();
        mPresenter.loadBalance();
        page = 1;
        mPresenter.loadRedPocketHistory(page);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvHistory.setLayoutManager(layoutManager);
        mRvHistory.addItemDecoration(new SpacesItemDecoration(0));
        mRvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused while dragging or settling and resumed when the list
                // stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 当屏幕停止滚动
                        Glide.with(WalletActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // 当用户的手指还在屏幕上滚动
                        Glide.with(WalletActivity.this).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // 屏幕产生惯性滑动
                        Glide.with(WalletActivity.this).pauseRequests();
                        break;
                }
                // The state switches to LOAD_MORE right after the request, so further idle events
                // at the bottom do not send duplicate requests before the callback resets it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recycler_state == STATE_NORMAL) {
                    if (isVisBottom(recyclerView)) {  //to load more
                        recyclerLoadMore();
                        recycler_state = STATE_LOAD_MORE;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void recyclerLoadMore() {
        // Incremented before the request, so after page 1 the next call asks for page 2.
        page++;
        mPresenter.loadRedPocketHistory(page);
    }

    @Override
    protected void refreshData() {
        mPresenter.loadBalance();
        // Resetting to page 1 makes the callback replace the list rather than append to it.
        page = 1;
        mPresenter.loadRedPocketHistory(1);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.wallet_iv_home) {
            this.finish();
        } else if (view.getId() == R.id.wallet_tv_name_head) {

        } else if (view.getId() == R.id.wallet_iv_withdraw) {
            Intent intent = new Intent(this, WithdrawActivity.class);
            // The balance is parsed back from the text showBalance wrote; for example, 12.5f is
            // shown as "12.5" and passed on as 12.5.
            intent.putExtra("withdraw_balance", Float.valueOf(mTvBalance.getText().toString()));
            startActivity(intent);
        } else if (view.getId() == R.id.wallet_iv_recharge) {
            startActivity(new Intent(this, RechargeActivity.class));
        }
    }

    public void showBalance(float balance) {
        // String concatenation formats the float, so 3f appears as "3.0".
        mTvBalance.setText("" + balance);
    }

    public void redPocketListCallback(List<WalletHistoryResponse.DataBean> datas, int page) {
        // Page 1 replaces the history, while any later page is appended.
        if (page == 1)
            histories.clear();
        histories.addAll(datas);
        // The empty view appears only when no rows are held at all.
        mRvHistory.setVisibility(histories.size() == 0 ? View.GONE : View.VISIBLE);
        mLLEmpty.setVisibility(histories.size() == 0 ? View.VISIBLE : View.GONE);
        if (historyAdapter == null) {
            historyAdapter = new WalletHistoryAdapter(this, histories, R.layout.item_wallet_recycler_history);
            mRvHistory.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
        // A page with fewer than 20 rows is treated as the last one. For example, 20 rows keep
        // paging open, while 7 rows switch to STATE_NO_MORE and scrolling stops loading.
        if (datas.size() < 20) {
            recycler_state = STATE_NO_MORE;
            // The snackbar is shown only for later pages; a short first page stops paging without
            // a message.
            if (page != 1)
                showSnackbar("没有更多的红包领取记录");
        } else {
            recycler_state = STATE_NORMAL;
        }
    }
}
