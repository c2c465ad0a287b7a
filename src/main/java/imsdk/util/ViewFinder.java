/*
 * Caches child view lookups in a SparseArray stored as each cell's tag, so a view found once is
 * returned from that cache afterwards.
 */
package imsdk.util;

import android.util.SparseArray;
import android.view.View;

/**
 * cache the viewRef of the items
 */
public final class ViewFinder 
{
    public static View findCachedView(View cell, int id)
    {
        // The tag must be null or this SparseArray; any other tag throws ClassCastException.
        SparseArray<View> holder = (SparseArray<View>)cell.getTag();
        if (null == holder) 
        {
        	holder = new SparseArray<View>();
            cell.setTag(holder);
        }
        
        View v = holder.get(id);
        if (null == v) 
        {
            v = cell.findViewById(id);
            holder.put(id, v);
        }
        
        return v;
    }
}
