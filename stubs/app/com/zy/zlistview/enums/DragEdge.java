/*
 * Stand-in for ZListView's DragEdge (com.zy.zlistview), written from the app's calls:
 * the side of a ZSwipeItem where its bottom view shows. The order matches the values of
 * the drag_edge attribute (left 0, right 1, top 2, bottom 3).
 */
package com.zy.zlistview.enums;

public enum DragEdge {
	Left, Right, Top, Bottom
}
