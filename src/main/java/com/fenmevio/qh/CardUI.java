/*
 * Manages the user's game cards. It fetches the list from get_cards on every resume and shows it
 * in a swipe list whose single swipe action deletes a card on the server. The add button opens
 * SellEditUI, and a result carrying SellUI's request and result codes triggers another fetch.
 * mCardsList starts as the list the adapter was first built with; later fetches and deletions
 * change it in place and then notify the adapter.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.fenmevio.qh.adapter.CardAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.SellCards;
import com.fenmevio.qh.bean.SellCards.SellCardsData;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.MultiStateView.OnErrorReloadListener;
import com.lanlavia.lib.view.MultiStateView.ViewState;
import com.lanlavia.lib.view.slide.SwipeMenu;
import com.lanlavia.lib.view.slide.SwipeMenuCreator;
import com.lanlavia.lib.view.slide.SwipeMenuItem;
import com.lanlavia.lib.view.slide.SwipeMenuListView;
import com.lanlavia.lib.view.slide.SwipeMenuListView.OnMenuItemClickListener;

import java.util.List;

/**
 * 游戏名片管理
 * 
 */
public class CardUI extends BaseUI implements OnMenuItemClickListener, OnErrorReloadListener {
    @ViewInject(R.id.card_list)
    private SwipeMenuListView mListView;
    private CardAdapter mAdapter;
    private List<SellCardsData> mCardsList;
    @ViewInject(R.id.state_view)
    private MultiStateView mStateView;
    @Override
    protected void initView() {
        setContentView(R.layout.ui_card);
        ViewUtils.inject(this);
        ViewUtils.inject(mStateView);
        initTitle("游戏名片", true);
        mListView.setMenuCreator(new OnSwipeMenuCreatorListener());
        mListView.setOnMenuItemClickListener(this);
        mStateView.setEmptyText("");
        mStateView.setOnErrorReloadListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the SellUI request and result pair; any other result is ignored here.
        if(requestCode==SellUI.REQUEST_CODE&&resultCode==SellUI.RESULT_CODE){
            httpRequest();
        }
    }
    @Override
    protected void initData() {
    }
 
    
    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the list whenever the screen returns to the front,
        // including after a card is added in SellEditUI.
        httpRequest();
    }

    /**
     * 获取名片列表
     */
    private void httpRequest() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        HttpManager.getInstance().send("http://api.qh-service.example/api/cards/get_cards", params, true,
                new MyRequestCallBack<SellCards>() {
                    @Override
                    public void onSuccess(SellCards obj) {
                        // A null data field shows the empty state, while a non-null but empty list
                        // goes to CONTENT with no rows.
                        if(obj.data==null){
                            mStateView.setViewState(ViewState.EMPTY);
                        }else{
                            parserData(obj);
                            mStateView.setViewState(ViewState.CONTENT);
                        }
                    }
                    @Override
                    public void onFailure(int error, String msg) {
                        UI.showToastSafe(msg);
                        mStateView.setViewState(ViewState.ERROR);
                    }
                });
    }

    private void parserData(SellCards obj) {
        if (mAdapter == null) {
            // mCardsList and the adapter are both given the first response's list. Later responses
            // are copied into mCardsList with clear and addAll instead of reassigning it.
            mCardsList=obj.data;
            mAdapter = new CardAdapter(mContext, obj.data, true);
            mListView.setAdapter(mAdapter);
        } else {
            mCardsList.clear();
            mCardsList.addAll(obj.data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建标签item按钮
     */
    public SwipeMenuItem getSwipeMenuItem(String title, ColorDrawable res) {
        SwipeMenuItem openItem = new SwipeMenuItem(mContext);
        openItem.setBackground(res);
        // The width of 100dp is converted to pixels for the screen density, while the title size
        // of 18 is passed as given.
        openItem.setWidth(UI.dip2px(100));
        openItem.setTitle(title);
        openItem.setTitleSize(18);
        openItem.setTitleColor(Color.WHITE);
        return openItem;
    }

    /**
     * 设置标签item按钮
     */
    class OnSwipeMenuCreatorListener implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu) {
            // Each row gets exactly one red "删除" item, so the menu index passed to onMenuItemClick
            // is always 0 and is not checked.
            SwipeMenuItem openItem = getSwipeMenuItem("删除", new ColorDrawable(Color.rgb(0xDA, 0x1D, 0x1D)));
            // 添加删除按钮到菜单。
            menu.addMenuItem(openItem);
        }
    }

    /**
     * 菜单的点击事件
     */
    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The progress dialog stays up until the delete callback closes it, on either success or
        // failure.
        UI.showDialog(mContext, "正在提交删除请求");
        removeItemHttp(position);
    }

    /**
     * http删除卡片
     */
    public void removeItemHttp(final int position) {
        // The position is read before the request and reused in onSuccess, so the row removed
        // locally is whichever one sits at that index when the reply arrives.
        SellCardsData sellCard = mCardsList.get(position);
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", User.getInstance().user_id);
        params.addBodyParameter("card_id", String.valueOf(sellCard.id));
        HttpManager.getInstance().send("http://api.qh-service.example/api/cards/delete", params, false,
                new MyRequestCallBack<Success>() {
                    @Override
                    public void onSuccess(Success obj) {
                        UI.closeDialog();
                        UI.showToastSafe(obj.msg);
                        // The card is removed from the local list only after the server confirms
                        // it, so a failed delete leaves the list unchanged.
                        mCardsList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        UI.closeDialog();
                        UI.showToastSafe(msg);
                    }
                });
    }
    @Override
    @OnClick(value = { R.id.card_add })
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.card_add:
            skipActivity(SellEditUI.class);
            break;
        default:
            break;
        }
    }

    @Override
    public void reload() {
        // The error-state reload repeats the full list fetch.
        httpRequest();
    }
}
