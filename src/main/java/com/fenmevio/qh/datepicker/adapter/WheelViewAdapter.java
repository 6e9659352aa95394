package com.fenmevio.qh.datepicker.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter
{
    /**
     * 返回此滚轮的项数
     * @return Get number of items in wheel view
     */
    public int getItemsCount();

    /**
     * 为滚轮创建新视图
     * @param index The item index
     * @param cachedView the old view for reusage
     * @param parent the parent ViewGroup
     * @return the wheel item View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取空项视图
     * Gets view for empty items on wheel edges
     * @param cachedView the old view for reusage
     * @param parent the parent ViewGroup
     * @return empty View for wheel edges
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册将由getItemsCount（）的返回值更改引发通知的观察者
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data change
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册以前从registerDataSetObserver注册的观察者
     * Unregister an observer that has previously been registered with this
     * adapter via registerDataSetObserver.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
