/*
 * Stand-in for ZListView's ShowMode (com.zy.zlistview), written from the app's calls:
 * LayDown keeps the bottom view still under the sliding top view, PullOut moves it in with
 * the top view. The order matches the values of the show_mode attribute (lay_down 0, pull_out 1).
 */
package com.zy.zlistview.enums;

public enum ShowMode {
	LayDown, PullOut
}
