/*
 * Holds a task list; each task has an id, name, status, award and its step strings.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class Task extends BaseBean {

	public List<TaskData> data;

	public class TaskData {
		public int task_id;
		public String name;
		public int status;
		public int award;
		public String[] step;
	}
}
