/*
 * Shows a paged list of incoming friend invitations. A form-encoded request fetches one page of
 * invitations. On success a background task loads each inviter's XMPP vCard, then on the main
 * thread appends the results to the shared invite list, attaches or refreshes the adapter, and
 * asks the server to reset the unread count. Pull-down reloads page 0 and replaces the list,
 * pull-up fetches the next page and appends it, and the error view's reload repeats the current
 * page. Pages here are counted from 0.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fenmevio.qh.adapter.FriendSearchInviteSwipeAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.FriendInvite;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.zy.zlistview.view.ZListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class FriendSearchByInviteUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	@ViewInject(R.id.titlebar_text_add_friend) private TextView mTextAddFrind;
	@ViewInject(R.id.friend_invite_pull_scrollview) private PullToRefreshScrollView mPullToRefreshScrollView;
	@ViewInject(R.id.add_friend_search_invite_pull_swipe_lis) private ZListView mPullSearchFriendList;
	
	public static final String SEARCH_CONTENT="searchContent";
    @ViewInject(R.id.state_view) public MultiStateView mStateView;
	private boolean isLoadMore=false;
	private boolean isLoadRefresh=false;
	/**
	 * Friend list passed in by the caller; this screen only hands it on unchanged to the
	 * add-friend screen.
	 */
	private List<Friend> mFriendList=new ArrayList<Friend>();
	/**
	 * Zero-based index of the last page requested; pull-up advances it before requesting, and a
	 * failed append steps it back.
	 */
	private int currentPage=0;
	/**
	 * Total pages reported by the server, used by pull-up to decide whether another page exists.
	 */
	private int pageCount=0;
	/**
	 * Invitations shown in the list; the adapter is built over this same list object, so it is
	 * only cleared or appended to.
	 */
	private List<FriendInvite> mFriendInvites=new ArrayList<FriendInvite>();
	/**
	 * Set to null on a replacing load so the background task builds a fresh adapter instead of
	 * notifying the old one.
	 */
	private FriendSearchInviteSwipeAdapter friendSearchInviteSwipeAdapter;
	private InviteListThread mInviteListThread;
	
	
	protected void initView() {
		setContentView(R.layout.ui_add_friend_invalid);
        ViewUtils.inject(this);
        initTitle("好友邀请",true);
        mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListenerInviteList());
        mStateView.setOnErrorReloadListener(this);
        mStateView.setEmptyText("暂无好友邀请");
        mTextAddFrind.setVisibility(View.VISIBLE);
    }

    protected void initData() {
    	mFriendList=(List<Friend>) getIntent().getSerializableExtra("firend_list");
    	// The first load is a replacing, non-pull load, so an empty or failed result switches to
    	// the empty or error view rather than leaving content showing.
    	httpRequest(currentPage,true,false);
    }
    
    /**
     * isRefersh marks a load that replaces the list and is also passed to the HTTP layer;
     * isPullLoad marks a load started by a pull gesture, which on an empty or failed result keeps
     * the content view instead of the empty or error state.
     */
    private void httpRequest(int page, final boolean isRefersh,final boolean isPullLoad) {
    	RequestParams parms=new RequestParams();
        parms.addBodyParameter("type", "getrequest");
        parms.addBodyParameter("page",String.valueOf(page));
        parms.addBodyParameter("username",User.getInstance().account);
        parms.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
        parms.addBodyParameter("pass",User.getInstance().password);
        HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", parms,isRefersh,
                new MyRequestCallBack<FriendInvite>() {
                    @Override
                    public void onSuccess(FriendInvite obj) {
                        // The page is recorded even when it comes back empty.
                        currentPage=page;
                        // An empty page skips the vCard step, so the list keeps whatever it
                        // already held.
                        if(obj.data.list.size()>0){
                        	pageCount=obj.data.pager.page_count;
                        	
                        	parserData(obj,isRefersh);
                        }else {
                            if(isPullLoad){
                                // Mode goes back to BOTH because an earlier pull-up at the last
                                // page switches it to start-only.
                                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                mPullToRefreshScrollView.onRefreshComplete();
                                mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }else{
                            	 mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                 mPullToRefreshScrollView.onRefreshComplete();
                                // 加载成功(内容为空)
                                mStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }
                        }
                    }

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				// A failed append undoes pull-up's increment; e.g. after moving from page 1 to 2,
				// a failure returns currentPage to 1 so the next pull retries page 2.
				if(!isRefersh){
					currentPage--;
				}
				if(isPullLoad){
                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    mPullToRefreshScrollView.onRefreshComplete();
                    mStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }else{
                	 mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                     mPullToRefreshScrollView.onRefreshComplete();
					// 出错
					mStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
			}
        });
    }

    /**
     * 刷新数据
     */
    private void onRefresh() {
    	currentPage=0;
    	isLoadRefresh=true;
    	httpRequest(currentPage,true,false);
    }

    private void parserData(FriendInvite obj,boolean isRefersh) {
		// On refresh the list is emptied and the adapter dropped before the new batch arrives.
		if (isRefersh) {
			if(mFriendInvites!=null){
				mFriendInvites.clear();
				friendSearchInviteSwipeAdapter=null;
			}
		}
		// vCard lookups block on the XMPP connection, so they run on the long-task pool, away from
		// the main thread.
		mInviteListThread=new InviteListThread(obj);
		ThreadManager.getLongPool().execute(mInviteListThread);
	}

    @OnClick({R.id.titlebar_text_add_friend})
	private void onclick(View view){
    	Bundle bundle = new Bundle();
        switch (view.getId()) {
        case R.id.titlebar_text_add_friend:
        	// Passes the friend list on to the add-friend screen under the same key it arrived
        	// with.
        	bundle.putSerializable("firend_list", (Serializable)mFriendList);
        	skipActivity(AddFriendUI.class, bundle);
        	break;

		default:
			break;
		}
    }
    /**
     * 上拉下拉刷新实现
     * */
    private class OnRefreshListenerInviteList implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pull-down always fetches page 0 as a replacing load; currentPage changes only if it
			// succeeds.
			httpRequest(0,true,true);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// Pages are zero-based, so the last is pageCount-1: with pageCount 3, page 1 leads to
			// a request for page 2, and at page 2 the check fails.
			if (pageCount-1>currentPage) {
				currentPage=currentPage+1;
				httpRequest(currentPage,false,true);
			}else{
				UI.showToastSafe("没有更多数据了");
				// Start-only mode blocks further pull-up until a later load restores BOTH.
				mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullToRefreshScrollView.onRefreshComplete();
			}
		}
    }
    
    /**
     * Tells the server the invitations have been seen; on success and on failure alike it sets the
     * friend fragment's mUnreadCound flag.
     */
    private void httpClearNumber(){
    	RequestParams parms=new RequestParams();
    	parms.addBodyParameter("type", "setLostTime");
    	parms.addBodyParameter("username",User.getInstance().account);
    	parms.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
    	parms.addBodyParameter("pass",User.getInstance().password);
    	HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", parms,
    			new MyRequestCallBack<Success>() {
    		@Override
    		public void onSuccess(Success obj) {
    			FriendFrag.mUnreadCound = true;
    		}
    		
    		@Override
    		public void onFailure(int error, String msg) {
    			FriendFrag.mUnreadCound = true;
    		}
    	});
    }
    
    
    // 后台加载邀请者的VCard信息，完成后在主线程刷新列表
    class InviteListThread implements Runnable{
    	/**
    	 * Server response holding the page of invitation items to enrich.
    	 */
    	private FriendInvite obj;

    	public InviteListThread(FriendInvite obj) {
    		this.obj = obj;
    	}

		@Override
		public void run() {
			final List<FriendInvite> loaded=new ArrayList<FriendInvite>();
			// Each item becomes a FriendInvite with its lowercased jid, the vCard's ICON, nickname
			// and SEX, plus the roster fields copied from the item.
			for(FriendInvite.FriendInviteItem item : obj.data.list){
        		try {
        			// When the connection is down the item is skipped, and an item whose vCard
        			// load throws is left out too, so a batch can be shorter than the page.
        			if(XmppManager.getInstance().getConnection().isConnected()){
        				VCard vCard=new VCard();
        				vCard.load(XmppManager.getInstance().getConnection(), item.jid.toLowerCase());
        				
        				FriendInvite friendInvite=new FriendInvite();
        				friendInvite.jid=item.jid.toLowerCase();
        				friendInvite.icon=vCard.getField("ICON");
        				friendInvite.nickname=vCard.getNickName();
        				friendInvite.sex=vCard.getField("SEX");
        				friendInvite.rosterID=item.rosterID;
        				friendInvite.askStatus=item.askStatus;
        				friendInvite.sub=item.sub;
        				friendInvite.recvStatus=item.recvStatus;
        				
        				loaded.add(friendInvite);
        			}
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
				} catch (XMPPException.XMPPErrorException e) {
					e.printStackTrace();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
        	}
			// The shared list and views are touched only on the main thread, after every item has
			// been tried.
			UI.runInMainThread(new Runnable() {
				@Override
				public void run() {
					mFriendInvites.addAll(loaded);
					if(friendSearchInviteSwipeAdapter==null){
						friendSearchInviteSwipeAdapter=new FriendSearchInviteSwipeAdapter(mContext, mFriendInvites);
						mPullSearchFriendList.setAdapter(friendSearchInviteSwipeAdapter);
					}else {
						friendSearchInviteSwipeAdapter.notifyDataSetChanged();
					}
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
					mPullToRefreshScrollView.onRefreshComplete();
		            mStateView.setViewState(MultiStateView.ViewState.CONTENT);
		            // The unread reset is sent after every batch that reaches the list, even one
		            // that ended up empty.
		            httpClearNumber();
				}
			});
		}
    }

	//错误重新加载
	@Override
	public void reload() {
		// Retries the current page as a replacing load, so the list ends up holding only that
		// page.
		httpRequest(currentPage,true,false);
	}

}
