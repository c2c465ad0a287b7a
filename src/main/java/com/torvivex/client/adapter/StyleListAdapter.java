/*
 * Lists theme previews and marks each one's state: a check mark for the theme in use, a progress
 * bar for one being fetched, and a download icon for one not on storage. Position ties each
 * drawable to a theme name in mThemeNames. A theme counts as present when its zip file exists
 * under the theme directory; position 0 always counts as present. Callers change state through
 * switchTheme, addDownloadItem and removeDLItem, and each of these calls notifyDataSetChanged so
 * the rows are rebuilt.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvivex.client.activity.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题风格切换列表适配器
 */
public class StyleListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Parallel to mThemeNames; the constructor walks drawables.length and indexes mThemeNames with
     * it, so themeNames must be at least as long.
     */
    private int[] drawables;
    
    /** 指定下载position */
    private int loadPosition = -1;
    /** 记录已经使用的位置 */
    private int usingPosition = 0;
    
    private String[] mThemeNames = null;
    
    public StyleListAdapter(Context mContext, int[] drawables,String[] themeNames,String curTheme) {
        super();
        this.drawables = drawables;
        this.mContext = mContext;
        this.mThemeNames = themeNames;
        // No break, so the last matching name wins; with names {"a","b","c"} and curTheme "b",
        // usingPosition becomes 1. With no match it stays 0.
        for (int i = 0; i < drawables.length; i++) {
               String theme = mThemeNames[i];
               if(theme.equals(curTheme)){
                   usingPosition = i;
               }
        }
    }

    @Override
    public int getCount() {
        return null == drawables ? 0 : drawables.length;
    }

    @Override
    public Object getItem(int position) {
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.style_item, null);
            holder.stylePre = (ImageView) convertView
                    .findViewById(R.id.style_preview);
            holder.downloading = (ProgressBar) convertView
                    .findViewById(R.id.style_downloading);
            holder.state = (ImageView) convertView.findViewById(R.id.style_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.stylePre.setImageResource(drawables[position]);
        // A recycled row may still show another row's state icon, so it is hidden before the
        // checks below decide.
        holder.state.setVisibility(View.GONE);
        
        String themeName = mThemeNames[position];
        // The blocks below run in order and later ones override earlier ones, so the last one that
        // matches sets the visibility.
        if(hasDownloaded(themeName) || position == 0){
            holder.downloading.setVisibility(View.GONE);
        }
        
        if(mDownloadingNames.contains(themeName)){
            holder.downloading.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.GONE);
        }
        
        // In-use is checked after downloading, so the row in use shows the check mark even if its
        // name is in the download list.
        if(position == usingPosition){
            holder.downloading.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.sign_phiz_select);
        }
        
        // This runs last, so a row in use that has no zip, isn't downloading and isn't position 0
        // shows the download icon instead of the check.
        if(!hasDownloaded(themeName) && !mDownloadingNames.contains(themeName) && position != 0){
            holder.downloading.setVisibility(View.GONE);
            holder.state.setVisibility(View.VISIBLE);
            holder.state.setImageResource(R.drawable.ic_bg_down);
        }
        return convertView;
    }
    
    /**
     * Builds "<theme dir>/<fileName>.zip" from FileManager's path and checks the file system;
     * getView calls it up to twice per row.
     */
    public boolean hasDownloaded(String fileName){
        //判断文件是否已经下载
        String filePath = FileManager.getTorvivexSDDirPath("/theme/style") + File.separator
                + fileName + ".zip";
        return new File(filePath).exists();       
    }
    
    /** 使用新主题 */
    public void switchTheme(String themeName){
        int count = mThemeNames.length;
        for (int i = 0; i < count; i++) {
            if(mThemeNames[i].equals(themeName)){
                usingPosition = i;
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    /**
     * add doesn't check for duplicates and ArrayList.remove(Object) drops only the first copy, so
     * a name added twice must be removed twice.
     */
    private List<String> mDownloadingNames = new ArrayList<String>();
    /** 添加未下载完成的item */
    public void addDownloadItem(String fileName){
        mDownloadingNames.add(fileName);
        notifyDataSetChanged();
    }
    
    /**
     * Refreshes even when the name was absent.
     */
    public void removeDLItem(String fileName){
        if(mDownloadingNames.contains(fileName)){
            mDownloadingNames.remove(fileName);
        }
        notifyDataSetChanged();
    }
    
    public boolean downloading(String fileName){
        return mDownloadingNames.contains(fileName);
    }

    private final class ViewHolder {
        public ImageView stylePre;
        public ProgressBar downloading;
        public ImageView state;
    }
}
