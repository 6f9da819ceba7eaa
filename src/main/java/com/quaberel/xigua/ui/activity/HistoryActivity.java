/*
 * Lists withdrawal or recharge history in pages, chosen by the `withdraw_recharge_type` intent
 * extra. `initData` asks the presenter for page 1, and the presenter answers through
 * `historyCallback` with the rows and their page number. A scroll listener requests the next page
 * when scrolling stops at the bottom. `recycler_state` lets only one such request run at a time
 * and stops requests after an empty page.
 */
package com.quaberel.xigua.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.HistoryPresenter;
import com.quaberel.xigua.adapter.HistoryAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.response.HistoryResponse;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity<HistoryActivity, HistoryPresenter> {
    protected RecyclerView mRvHistory;
    private int type;
    private List<HistoryResponse.DataBean> history;
    private TextView mTvEmpty;
    private HistoryAdapter historyAdapter;
    //RecyclerView的三种状态
    private int recycler_state = STATE_NORMAL;
    /**
     * `STATE_NORMAL` allows a load on the next idle scroll at the bottom. `STATE_LOAD_MORE` blocks
     * further loads until a callback arrives. `STATE_NO_MORE` blocks them after an empty page.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_LOAD_MORE = 1;
    private static final int STATE_NO_MORE = 2;
    private View mLLEmpty;
    /**
     * Number of the last page requested through `loadMore`. `initData` asks for page 1 without
     * touching this field, so the first `loadMore` asks for page 2.
     */
    private int page = 1;

    @Override
    protected void inflateView() {
        inflateContent(R.layout.activity_withdraw_recharge_history);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setToolbar(View.VISIBLE);
        initView();
        // Defaults to 1 when the extra is missing. Only the value 2 selects the recharge title;
        // any other value gets the withdrawal title.
        type = getIntent().getIntExtra("withdraw_recharge_type", 1);
        setActivityTitle(type == 2 ? "充值历史" : "提现历史");
    }

    @Override
    protected HistoryPresenter initPresenter() {
        return new HistoryPresenter();
    }

    @Override
    protected void initData() {
        // The list must exist before the first callback, since `historyCallback` clears and
        // appends to it and the adapter is built on this same list.
        history = new ArrayList<>();
        mPresenter.loadHistory(type, 1);
    }

    @Override
    protected void refreshData() {

    }

    private void initView() {
        mLLEmpty = findViewById(R.id.emptyView_ll_empty);
        mTvEmpty = findViewById(R.id.emptyView_tv_empty);
        mRvHistory = findViewById(R.id.history_rv_history);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        mRvHistory.setLayoutManager(manager);
        mRvHistory.addItemDecoration(new SpacesItemDecoration(1));

        mRvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The state is moved to `STATE_LOAD_MORE` right after requesting, so later idle
                // events at the bottom do not fire duplicate page requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && recycler_state == STATE_NORMAL && isVisBottom(recyclerView)) {
                    loadMore();
                    showSnackbar("正在加载更多数据");
                    recycler_state = STATE_LOAD_MORE;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void loadMore() {
        page++;
        mPresenter.loadHistory(type, page);
    }

    public void historyCallback(List<HistoryResponse.DataBean> data, int page) {
        // Page 1 replaces the list. Any other page is appended to what is already shown.
        if (page == 1){
            history.clear();
            if (historyAdapter != null){
                historyAdapter.notifyDataSetChanged();
            }
        }
        if (data.size() == 0) {
            // An empty page parks the list in STATE_NO_MORE, so scrolling requests nothing
            // further.
            recycler_state = STATE_NO_MORE;
            showSnackbar("没有更多数据");
        }else {
            recycler_state = STATE_NORMAL;
        }
        history.addAll(data);

        // Visibility follows the total list, not this page: an empty page 3 after 20 rows keeps
        // the list visible and the empty view hidden.
        mRvHistory.setVisibility(history.size() == 0 ? View.GONE : View.VISIBLE);
        mLLEmpty.setVisibility(history.size() == 0 ? View.VISIBLE : View.GONE);

        //历史记录
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter(this, history, R.layout.item_wr_history, type);
            mRvHistory.setAdapter(historyAdapter);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }
}
