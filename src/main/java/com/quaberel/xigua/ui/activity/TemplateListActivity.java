/*
 * Shows a two-column staggered grid of templates for the class read from the intent extra
 * "template_class", loading them page by page through the presenter. A pull refresh restarts at
 * page 1. When the list comes to rest at the bottom after a downward scroll, the next page is
 * requested. Each page comes back through callbackPostersData, which merges it into the list the
 * adapter shares, updates the empty view and returns recyclerState to normal so another request
 * can start. Tapping a template opens an editor chosen by the class and passes the template id.
 */
package com.quaberel.xigua.ui.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaberel.xigua.R;
import com.quaberel.xigua.presenter.TemplateListPresenter;
import com.quaberel.xigua.adapter.TemplateListAdapter;
import com.quaberel.xigua.common.base.BaseActivity;
import com.quaberel.xigua.common.bean.response.TemplateListResponse;
import com.quaberel.xigua.common.recycler.OnRecyclerItemClickListener;
import com.quaberel.xigua.common.recycler.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版列表页
 */
public class TemplateListActivity extends BaseActivity<TemplateListActivity, TemplateListPresenter> {

    /**
     * Only RECYCLER_STATE_NORMAL lets a pull refresh or a scroll load start. Every other state
     * blocks new requests until callbackPostersData sets the state back to it.
     */
    private static final int RECYCLER_STATE_NORMAL = 0;
    /**
     * REFRESH is set by onRefresh and LOAD_MORE by recyclerLoadMore while their page request is
     * outstanding.
     */
    private static final int RECYCLER_STATE_REFRESH = 1;
    private static final int RECYCLER_STATE_LOAD_MORE = 2;
    private static final int RECYCLER_STATE_NO_MORE = 3;


    protected RecyclerView mRvPosters;
    protected SwipeRefreshLayout mSrlRefresh;
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place and
     * the adapter only needs a notify call; the click handler also indexes it by adapter position.
     */
    private List<TemplateListResponse.DataBean> templates;
    private TemplateListAdapter templateListAdapter;
    private View mLLEmpty;
    private TextView mTvEmpty;

    private int recyclerState = RECYCLER_STATE_NORMAL;
    /**
     * The last page number requested: it starts at 1, is reset to 1 by a refresh and is
     * incremented before each load-more request.
     */
    private int page = 1;
    private int tClass;
    /**
     * Cleared once a page arrives empty, after which recyclerLoadMore requests nothing until a
     * refresh sets it true again.
     */
    private boolean hasMore = true;
    /**
     * True only when the latest onScrolled delta was downward, so coming to rest at the bottom
     * after an upward scroll does not load more.
     */
    private boolean staggeredScrollLoadMore;

    @Override
    protected void inflateView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        findViewById(R.id.layout_toolbar_tb).setFitsSystemWindows(true);
        inflateContent(R.layout.activity_posters);
        setToolbar(View.VISIBLE);
        setActivityTitle("模版列表");

        // Defaults to 1 when the extra is absent; the same value is sent to the presenter and
        // forwarded to the editor screens.
        tClass = getIntent().getIntExtra("template_class", 1);
        mLLEmpty = findViewById(R.id.emptyView_ll_empty);
        mTvEmpty = findViewById(R.id.emptyView_tv_empty);
        mRvPosters = findViewById(R.id.posters_rv_posters);
        mSrlRefresh = findViewById(R.id.posters_srl_refresh);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRvPosters.setLayoutManager(layoutManager);
        mRvPosters.addItemDecoration(new SpacesItemDecoration(10));
        mRvPosters.addOnItemTouchListener(new OnRecyclerItemClickListener(mRvPosters) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // The position can index templates directly because the adapter displays exactly
                // this list.
                int position = vh.getAdapterPosition();
                TemplateListResponse.DataBean td = templates.get(position);
                // Class 2 opens the red-pocket editor and every other class opens the general
                // poster editor; both receive the same two extras.
                if (tClass != 2) {
                    Intent intent = new Intent(TemplateListActivity.this, TemplatePosterEditActivity.class);
                    intent.putExtra("template_class", tClass);
                    intent.putExtra("template_id", td.getTemplate_id());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TemplateListActivity.this, RedPocketPosterEditActivity.class);
                    intent.putExtra("template_class", tClass);
                    intent.putExtra("template_id", td.getTemplate_id());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {

            }
        });
        mRvPosters.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused during any drag or fling and resumed once scrolling
                // stops, so images only load while the list is at rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 当屏幕停止滚动
                        Glide.with(TemplateListActivity.this).resumeRequests();
                        break;
                    default:
                        // 当屏幕滚动中
                        Glide.with(TemplateListActivity.this).pauseRequests();
                        break;
                }
                // All four conditions must hold: idle, no request outstanding, bottom visible and
                // a downward last scroll. For example, a fling down that settles at the bottom
                // while page 2 is still loading does nothing, because the state is LOAD_MORE.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerState == RECYCLER_STATE_NORMAL) {
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        if (isVisBottomStaggered(recyclerView)) {
                            if (staggeredScrollLoadMore)
                                recyclerLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dy>0 向下滑动
                //更新下次等待滑动状态
                staggeredScrollLoadMore = (dy > 0);
            }
        });
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started while a load is outstanding requests nothing.
                if (recyclerState == RECYCLER_STATE_NORMAL) {
                    recyclerState = RECYCLER_STATE_REFRESH;
                    page = 1;
                    // Re-enables load-more after an earlier empty page had switched it off.
                    hasMore = true;
                    mPresenter.loadTemplates(tClass, page);
                }
            }
        });
    }

    /**
     * When hasMore is false the state stays NORMAL and no request is made.
     */
    private void recyclerLoadMore() {
        if (hasMore) {
            recyclerState = RECYCLER_STATE_LOAD_MORE;
            showSnackbar("正在加载更多数据,请稍后");
            // Incremented before the request, so after page 1 the next call asks for page 2.
            page++;
            mPresenter.loadTemplates(tClass, page);
        }
    }

    @Override
    protected TemplateListPresenter initPresenter() {
        return new TemplateListPresenter();
    }

    @Override
    protected void initData() {
        // The list must exist before the first result arrives, since callbackPostersData reads and
        // fills it.
        templates = new ArrayList<>();
        page = 1;
        mPresenter.loadTemplates(tClass, 1);
    }

    @Override
    protected void refreshData() {

    }

    /**
     * The page parameter shadows the field: page 1 replaces the list, while any later page is
     * appended to it.
     */
    public void callbackPostersData(List<TemplateListResponse.DataBean> datas, int page) {
        mSrlRefresh.setRefreshing(false);
        int templateSize = templates.size();

        if (page == 1) {
            templates.clear();
            if (templateListAdapter != null) {
                templateListAdapter.notifyDataSetChanged();
            }
        }
        templates.addAll(datas);

        // The empty view depends on the whole list, so an empty later page keeps existing items
        // visible, while a refresh returning nothing shows the empty view.
        mRvPosters.setVisibility(templates.size() == 0 ? View.GONE : View.VISIBLE);
        mLLEmpty.setVisibility(templates.size() == 0 ? View.VISIBLE : View.GONE);
        // The adapter is created on the first result and reused for every later page.
        if (templateListAdapter == null) {
            templateListAdapter = new TemplateListAdapter(this, templates, R.layout.item_posters_recycler_poster);
            mRvPosters.setAdapter(templateListAdapter);
        } else {
            if (page == 1)
                templateListAdapter.notifyDataSetChanged();
            else {
                templateListAdapter.notifyDataSetChanged();
            }

        }

        // Only an empty page ends paging; a short but non-empty page still allows another load.
        if (datas.size() == 0) {
            hasMore = false;
            showSnackbar("没有更多的数据");
        }

        stopRefreshAnimation();
        // Back to normal, which lets the next refresh or scroll load start.
        recyclerState = RECYCLER_STATE_NORMAL;
    }

    public void stopRefreshAnimation() {
        if (mSrlRefresh != null)
            mSrlRefresh.setRefreshing(false);
    }
}
