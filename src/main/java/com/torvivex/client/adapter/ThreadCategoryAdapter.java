/*
 * Shows category strings of the form "id\tname" as rows, rendering the part after the tab as HTML
 * in one TextView.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity.R;

public class ThreadCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private String[] items;

    public ThreadCategoryAdapter(Context mContext, String[] items) {
        super();
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null, since there is no null guard here.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        // Rows are reused as they are, since the layout holds a single text field that is
        // overwritten each time.
        if(convertView == null){
            layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.thread_category_adapter_layout, null);
        }else{
            layout = (LinearLayout) convertView;
        }
        // An item with no tab throws ArrayIndexOutOfBoundsException; with more tabs only the
        // second field shows. For example, "7\t<b>News</b>" shows a bold "News".
        TextView textView = (TextView) layout.findViewById(R.id.txt_view);
        // 条目格式为 "id\t名称"，显示制表符后的部分
        textView.setText(Html.fromHtml(items[position].split("\t")[1]));
        return layout;
    }
}
