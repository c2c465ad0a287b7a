/*
 * Advances a Gallery by one item on each timer tick, doing the change through the given Handler
 * rather than on the timer thread. If logging or posting throws, a fresh copy of the task is
 * scheduled on the stored Tm with the same delay and period.
 */
package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;
import android.widget.Gallery;

import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.Tm;

import java.util.TimerTask;

public class TTask extends TimerTask {
	
	private Tm timer = null;
	
	private long  delay;
	
	private long  period;
	
	private Handler mHandler;
	
	private Gallery gallery;
	
	private Context context;

	public TTask(Context context, Handler h, Gallery g, Tm timer,long delay, long period) {
		
		this.timer = timer;
		
		this.delay = delay;
		
		this.period = period;
		
		this.context = context;
		
		mHandler = h;
		
		gallery= g;
		
	}
	

	@Override
	public void run() {
		    //在主线程中将 Gallery 切换到下一项
    		try {
    			LogUtil.e("getSelectedItemPosition()", gallery.getSelectedItemPosition()+"");
    			// The position is read again inside the posted Runnable, so the step uses the
    			// selection current when the Handler runs it.
    			mHandler.post(new Runnable(){
    				public void run(){
    					gallery.setSelection(gallery.getSelectedItemPosition() + 1,
    							true);
    				}
    			});
			} catch (Exception e) {
				reset();
				e.printStackTrace();
			}
		
		
	}
	
	private void reset(){
		// A new instance is built from the same constructor arguments instead of scheduling this
		// one again.
		TimerTask task = new TTask(context,mHandler, gallery,timer,delay,period);   
	    timer.schedule(task, delay,period);
	}

}
