/*
 * Base fragment for screens hosted in a BaseUI activity. It inflates its view once and reuses it
 * on later onCreateView calls, sets up a shared title bar, records per-user guide flags in
 * SharedPreferences, and starts activities behind a one-second lock. onCreate must run first
 * because it sets the context and fragment manager. The guide methods also need onCreateView to
 * have run, since that is where sp is set.
 */
package com.fenmevio.qh.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.User;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.SystemUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,  MultiStateView.OnErrorReloadListener{
	private View mView ;
	protected Context mContext ;

	protected FragmentManager fm ;
	private SharedPreferences sp = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity() ;
		
		// The cast assumes the host activity is a BaseUI; any other host throws ClassCastException
		// here.
		fm = ((BaseUI)mContext).getSupportFragmentManager() ;
	}
	
	/**
	 * Shared by skipActivity and skipForResult. It is cleared on launch and restored 1000 ms
	 * later, so a second tap within that second starts nothing.
	 */
	private boolean flag = true ;   //跳转锁
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the first call inflates and loads data; later calls return the cached view, so
		// initView and initData run once per fragment instance.
		if(mView  == null ){
			mView = initView(inflater);
			initData();
		}else{
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned for re-adding.
			ViewGroup parent = (ViewGroup) mView.getParent(); 
            if (parent != null) 
            {    
                parent.removeView(mView);    
            }
		}
		
		// sp is first set here, so calling saveUserGuide or isSaveUser before onCreateView would
		// dereference null.
		sp = mContext.getSharedPreferences("GuideList", Context.MODE_PRIVATE) ;
		
		return mView ;
	}
	
	protected abstract View initView(LayoutInflater inflater) ;
	
	protected void initData(){}
	
	@Override
	public void onClick(View v) {
		
	}

	//重新加载按钮事件
	@Override
	public void reload() {
		
	}
	
	protected void initTitle( View view , String titleText , boolean isShowGoback , boolean isShowRightSave , boolean isShowAddFriend , int isHomeGrid , boolean isAuction ){
		
		view.setAlpha(180) ;
		
		if( !StringUtils.isEmpty(titleText)){
			TextView text = (TextView) view.findViewById(R.id.titlebar_text) ;
			text.setVisibility(View.VISIBLE) ;
			text.setText(titleText);
		}
		
		if( isShowGoback ){
			ImageView imgBtnGoback = (ImageView) view.findViewById(R.id.titlebar_imgbtn_goback) ;
			imgBtnGoback.setVisibility(View.VISIBLE) ;
			imgBtnGoback.setOnClickListener(this) ;
		}
		
		// Only the value 1 shows the grid button; any other int leaves it hidden.
		if( isHomeGrid == 1 ){
			ImageView imgBtnGrid = (ImageView) view.findViewById(R.id.titlebar_imgbtn_home_list) ;
			imgBtnGrid.setVisibility(View.VISIBLE) ;
			imgBtnGrid.setOnClickListener(this) ;
		}
		
		if( isShowAddFriend ){
			ImageView imgBtnGoback = (ImageView) view.findViewById(R.id.titlebar_imgbtn_addfriend) ;
			imgBtnGoback.setVisibility(View.VISIBLE) ;
			imgBtnGoback.setOnClickListener(this) ;
		}
		
		// Auction mode hides the titlebar_imgbtn_auction_re container and shows the auction icon
		// instead.
		if( isAuction ){
			RelativeLayout re = (RelativeLayout) view.findViewById(R.id.titlebar_imgbtn_auction_re) ;
			ImageView imgBtnAuction = (ImageView) view.findViewById(R.id.titlebar_imgbtn_auction) ;
			re.setVisibility(View.GONE) ;
			imgBtnAuction.setVisibility(View.VISIBLE) ;
			imgBtnAuction.setOnClickListener(this) ;
		}
	}
	
	protected void initTitle( View view , String titleText , boolean isShowAddFriend ){
		this.initTitle(view, titleText, false, false, isShowAddFriend, 0, false);
	}
	
	protected void initTitle( View view , String titleText , int isHomeGird , boolean isAuction ){
		this.initTitle(view, titleText, false, false, false, isHomeGird, isAuction);
	}
	
	protected void initTitle( View view , String titleText , int isHomeGird ){
		this.initTitle(view, titleText, false, false, false, isHomeGird, false);
	}
	
	/**
	 * Chains through the three-argument overload with isShowAddFriend false, so only the title
	 * text is shown.
	 */
	protected void initTitle( View view , String titleText ){
		this.initTitle(view, titleText, false);
	}

	public void skipActivity(Class<?> clazz){
		this.skipActivity(clazz, null);
	}
	
	/**
	 * 存储用户引导操作
	 * @param type
	 */
	public void saveUserGuide( String type ){
		// The stored value is a comma-separated list of account_version_type entries, e.g.
		// "u1_2.0_home,u1_2.0_mine".
		String userGuide = sp.getString("GuideList", "");
		
		if( StringUtils.isEmpty(userGuide) ){
			userGuide = User.getInstance().account + "_" + SystemUtils.getVersion() + "_" + type;
		}else{
			// Entries are appended without a duplicate check, so saving the same type twice stores
			// it twice.
			userGuide = userGuide + "," + User.getInstance().account + "_" + SystemUtils.getVersion() + "_" + type;
		}
		
		SharedPreferences.Editor edit = sp.edit() ;
		edit.putString("GuideList" , userGuide) ;
		edit.commit() ;
	}
	
	/**
	 * 判断该用户是否已存储该引导操作
	 */
	public Boolean isSaveUser( String type ){
		// An entry matches only when its first three underscore-separated parts equal the current
		// account, the app version and the type.
		String userGuide = sp.getString("GuideList", "");
		Log.i("One" , "userGuide:"+userGuide) ;
		
		if(StringUtils.isEmpty(userGuide)){
			return false ;
		}else if( userGuide.contains(",")){
			String [] guides = userGuide.split(",") ;
			for( int i = 0 ; i < guides.length ; i++  ){
				String guide = guides[i] ;
				
				// If the account, version or type itself contains "_", the parts shift and that
				// entry never matches.
				String [] tt = guide.split("_") ;
				if( tt[0].equals(User.getInstance().account)  && tt[1].equals(SystemUtils.getVersion()) && tt[2].equals(type)){
					return true ;
				}
			}
			
		}else{
			// With no comma, the whole value is one entry; every loop pass tests the same tt, so
			// the result equals a single check.
			String [] tt = userGuide.split("_") ;
			
			for( int i = 0; i < tt.length ; i++ ){
				if( tt[0].equals(User.getInstance().account) && tt[1].equals(SystemUtils.getVersion()) && tt[2].equals(type)){
					return true ;
				}
			}
		}
		
		return false ;
		
	}

	protected void skipActivity(Class<?> clazz,  Bundle bundle ){
		if( flag ){
			flag = false ;
			Intent intent = new Intent( UI.getContext(), clazz);
			
			// A null bundle starts the activity with no extras.
			if( bundle != null ){
				intent.putExtras(bundle);
			}
			startActivity(intent);	
			
			// UI.postDelayed is used to reopen the lock after 1000 ms.
			UI.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					flag =true ;
				}
			}, 1000) ;
		}
	}
	
	public void skipForResult(Class<?> clazz , int requestCode ){
		skipForResult(clazz, null, requestCode) ;
	}
	
	/**
	 * Uses the same lock as skipActivity. The result is delivered to this fragment's
	 * onActivityResult with requestCode.
	 */
	public void skipForResult(Class<?> clazz ,  Bundle bundle  , int requestCode ){
		
		if( flag ){
			flag = false ;
			Intent intent = new Intent( UI.getContext(), clazz);
			
			if( bundle != null ){
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, requestCode);
			
			UI.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					flag =true ;
				}
			}, 1000) ;
		}
		
	}
}
