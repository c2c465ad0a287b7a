/*
 * Base for a component that shows a section list built from CatAndForumList data: subclasses take
 * the data through addData, supply the view from getInstance and attach touch and scroll listeners
 * to it.
 */
package com.torvivex.client.view.factory;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.torvivex.client.bean.CatAndForumList;

/**
 * 显示"信息分区列表"的组件<br>
 */
public abstract class SectionFrame {
    /** 分区中对应的数据 */
    protected CatAndForumList mData = null;
    /** 应用上下文，用于读取资源 */
    protected Context mContext = null;
    /**
     * 构造
     * @param context 应用上下文，用于读取资源
     */
    public SectionFrame(Context context) {
        // The context is kept for resource lookups; mData is never assigned in this class and
        // stays null until a subclass sets it.
        mContext = context;
    }
    
    /**
     * 添加数据
     * @param data
     */
    public abstract void addData(CatAndForumList data);
    
    /**
     * 获取当前实例
     * @return 视图实例
     */
    public abstract View getInstance();
    
    public abstract void setOnTouchListener(View.OnTouchListener listener);
    
    /**
     * 设置滚动监听<br>
     */
    public abstract void setOnScrollListener(AbsListView.OnScrollListener l);
    
    /**
     * 设置item点击监听<br>
     * @param navUrl
     * @param title
     */
    public void itemClickListener(String navUrl,String title){
        
    }
}
