/*
 * Opens a chat photo full screen in a PopupWindow over the chat view. The popup and its view are
 * created on the first click and stored on the adapter. Later clicks from any row reuse them and
 * only swap the bitmap, and a click while the photo has no bitmap does nothing.
 */
package imsdk.adapter;

import am.imsdk.model.serverfile.image.IMImagePhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import imsdk.util.ResourceUtil;
import imsdk.util.ViewFinder;
import imsdk.views.IMChatImageView;

final class PhotoClickListener implements View.OnClickListener {
	
	private ChatHistoryAdapter adapter;
	private final IMImagePhoto imagePhoto;
	
	PhotoClickListener(ChatHistoryAdapter adapter,
			final IMImagePhoto imagePhoto){
		this.adapter = adapter;
		this.imagePhoto = imagePhoto;
	}
	
	@Override
	public final void onClick(View arg0) {
		if (imagePhoto.getBitmap() != null) {
			
			// Screen size is read on each click but sizes the popup only when it is first created;
			// the background bitmap uses it every time.
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = (WindowManager) adapter.context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metric);
			
			if (adapter.popupWindow == null
					|| adapter.popupView == null) {
				// Index 32 of items holds the popup layout id, stored boxed as an Integer.
				adapter.popupView = adapter.inflater
						.inflate(
								((Integer) adapter.items
										.get(32))
										.intValue(), null);
				adapter.popupWindow = new PopupWindow(adapter.popupView,
						metric.widthPixels, metric.heightPixels);
			}
			
			
			adapter.popupWindow.setFocusable(true);
			
			adapter.popupWindow.setOutsideTouchable(true);
			
			// A non-null background lets the PopupWindow close on touches outside it on older
			// Android releases; ALPHA_8 keeps this screen-sized bitmap at one byte per pixel.
			adapter.popupWindow.setBackgroundDrawable(new BitmapDrawable(
					adapter.context.getResources(), Bitmap.createBitmap(
							metric.widthPixels, metric.heightPixels,
							Bitmap.Config.ALPHA_8)));
			IMChatImageView imView = (IMChatImageView) ViewFinder
					.findCachedView(
							adapter.popupView,
							ResourceUtil.getResourceId(adapter.context, "id",
									"imimg_image"));
			
			imView.setImageBitmap(imagePhoto.getBitmap());
			
			adapter.popupWindow.showAtLocation(adapter.chatView,
					Gravity.CENTER, 0, 0);
		}
	}
}
