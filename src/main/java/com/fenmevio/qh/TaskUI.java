/*
 * Loads the user's task list from the server and shows it with loading, empty and error states.
 * The error view's reload runs the same request again, and each successful answer replaces the
 * whole list.
 */
package com.fenmevio.qh;

import android.widget.ListView;

import com.fenmevio.qh.adapter.TaskAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Task;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务: the user's tasks with their award and whether they are done; TaskAdapter handles taps.
 */
public class TaskUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;
	@ViewInject(R.id.id_task_list)
	private ListView mTaskList;

	private TaskAdapter taskAdapter;
	/**
	 * The adapter receives this list once, so later answers clear and refill it in place rather
	 * than replacing it.
	 */
	private List<Task.TaskData> taskDataList = new ArrayList<Task.TaskData>();

	@Override
	protected void initView() {
		setContentView(R.layout.ui_task);
		ViewUtils.inject(this);
		initTitle("任务", true);
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("暂无任务");
	}

	@Override
	protected void initData() {
		httpRequest();
	}

	private void httpRequest() {
		// The loading state is set for each request, so a reload from the error view shows it too.
		mStateView.setViewState(MultiStateView.ViewState.LOADING);
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.app.example/api/task/lists", params,
				new MyRequestCallBack<Task>() {

					@Override
					public void onSuccess(Task obj) {
						taskDataList.clear();
						// A null data list counts as no tasks and ends in the empty state.
						if (obj.data != null) {
							taskDataList.addAll(obj.data);
						}
						if (taskAdapter == null) {
							// The adapter also receives this screen, passed as TaskUI.this because
							// plain this is the callback here.
							taskAdapter = new TaskAdapter(mContext, taskDataList, TaskUI.this);
							mTaskList.setAdapter(taskAdapter);
						} else {
							taskAdapter.notifyDataSetChanged();
						}
						mStateView.setViewState(taskDataList.isEmpty() ? MultiStateView.ViewState.EMPTY
								: MultiStateView.ViewState.CONTENT);
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
						mStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
				});
	}

	@Override
	public void reload() {
		httpRequest();
	}
}
