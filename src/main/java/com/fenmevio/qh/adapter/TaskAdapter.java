/*
 * Lists tasks with their name, award text and a finished or unfinished icon; status 2 shows the
 * finished icon. A click on a row shows a toast for the task's state. The exception is the task
 * named "完善个人信息": with status 0 or 1 it opens UserInfoUI through the TaskUI.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;

import com.fenmevio.qh.R;
import com.fenmevio.qh.TaskUI;
import com.fenmevio.qh.UserInfoUI;
import com.fenmevio.qh.bean.Task;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class TaskAdapter extends BaseMyAdapter<Task.TaskData> {

	TaskUI task;

	public TaskAdapter(Context context, List<Task.TaskData> list,
			TaskUI baseActivity) {
		super(context, list, R.layout.adapter_task);
		this.task = baseActivity;
	}

	@Override
	protected void getView(ViewHolder holder, final Task.TaskData t) {
		// Name and award come from list at the holder's position, while the icon and click
		// handling use t's status.
		final Task.TaskData taskData = list.get(holder.getPosition());
		holder.setText(R.id.task_text_taskname, taskData.name);
		String award = "+" + taskData.award + "赠送金";
		holder.setText(R.id.task_text_award, award);
		holder.getView(R.id.task_text_award).setVisibility(View.VISIBLE);

		if (t.status == 2) {
			holder.getView(R.id.img_finish).setVisibility(View.VISIBLE);
			holder.getView(R.id.img_not_finish).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.img_finish).setVisibility(View.GONE);
			holder.getView(R.id.img_not_finish).setVisibility(View.VISIBLE);
		}
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status values other than 0, 1 and 2 do nothing on click.
				switch (t.status) {
				
				case 2:
					UI.showToastSafe("任务已完成");
					break;
				case 1:
					if(taskData.name.equals("完善个人信息")){
							task.skipActivity(UserInfoUI.class);
					}else{
						UI.showToastSafe("任务进行中");
				}
				break;
				case 0:
					if(taskData.name.equals("完善个人信息")){
						task.skipActivity(UserInfoUI.class);
				}else{
					UI.showToastSafe("任务未进行");
			}

				break;
				}
			}
		});

	}

}
