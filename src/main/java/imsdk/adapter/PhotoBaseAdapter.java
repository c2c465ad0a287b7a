/*
 * Holds the shared state of a grid-style photo adapter for subclasses: the inflater, the image
 * loader, the item list, the edit and select flags, the column count and listeners. Construction
 * from an Activity measures the display and sets the static maximum photo size that computeScale
 * then uses. Because that size is static, every instance shares it, and the last Activity-based
 * construction decides it. Touch-downs on child views reach the chat-view listener through the
 * AdapterTouchListener bound to this adapter.
 */
package imsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import imsdk.chatview.ChatView.OnChatViewTouchListener;
import imsdk.emoticon.EmoticonSpanner;
import imsdk.views.IMChatView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class PhotoBaseAdapter extends BaseAdapter {

	// 跳转到图片查看器的自定义回调
	protected IMChatView.OnHeadPhotoClickListener headPhotoClickListener;

	protected LayoutInflater inflater;
	protected EmoticonSpanner imageLoader;
	protected int columns;
	protected ArrayList<Integer> items;
	protected AnimationDrawable animation;
	protected boolean editable;
	protected boolean selectable;
	protected PopupWindow popupWindow;
	protected View popupView;
	protected OnChatViewTouchListener clickListener;
	protected int selectedIndex = -1;
	protected Handler handler = new Handler();
	protected Context context;
	protected IMChatView chatView;

	protected static int maxWidth = 200;
	protected static int maxHeight = 200;

	/**
	 * Created only in the constructor's non-null-context branch, so it stays null when the context
	 * is null.
	 */
	public HashMap cache;

	public PhotoBaseAdapter(Context context, EmoticonSpanner imageLoader,
			ArrayList<Integer> items, boolean editable, boolean selectable, int columns,
			OnChatViewTouchListener clickListener) {

		// With a null context every field set below stays at its default, including inflater and
		// cache.
		if(context == null)
		{
			Log.e("im", "context == null");
		}
		else{
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				WindowManager wm = activity.getWindowManager();
				// The point starts at the current maxima, so if readDisplaySize fails without
				// falling back, half of the old maximum width is used.
				final Point size = new Point(maxWidth, maxHeight);
				Display currentDisplay = wm.getDefaultDisplay();
				readDisplaySize(currentDisplay, size);
				// Half the display width, capped at 500: a 720-wide screen gives 360, a 1080-wide
				// screen gives 540, which is cut to 500.
				int MAX_IMAGE_SIZE = size.x / 2;
				// 限制最大尺寸不超过500
				if (MAX_IMAGE_SIZE > 500) {
					MAX_IMAGE_SIZE = 500;
				}
				maxWidth = MAX_IMAGE_SIZE;
				maxHeight = MAX_IMAGE_SIZE;
			}
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.imageLoader = imageLoader;
			this.editable = editable;
			this.selectable = selectable;
			this.columns = columns;
			this.items = items;
			this.clickListener = clickListener;
			cache = new HashMap();
		}
	}

	/**
	 * Returns the factor that fits width and height inside the maxima while keeping the aspect
	 * ratio: with 200 by 200, a 400 by 300 image gives min(0.5, 0.667) = 0.5, and an image that
	 * already fits gives 1.
	 */
	protected static float computeScale(int width, int height) {
		float scale = 1f;
		if (maxWidth > 0 && width > maxWidth) {
			scale = (float) maxWidth / (float) width;
		}
		if (maxHeight > 0 && height > maxHeight) {
			float temp = (float) maxHeight / (float) height;
			scale = Math.min(scale, temp);
		}
		return scale;
	}

	public static void reset() {
	}

	/**
	 * Calls Display.getSize through reflection and, if that method is missing, falls back to the
	 * older width and height getters; other reflection errors are only printed, and size keeps its
	 * preset values.
	 */
	private static void readDisplaySize(Display currentDisplay, Point size) {
		try {
			Class c = Class.forName("android.graphics.Point");
			Method method = Display.class.getMethod("getSize", new Class[] { c });
			method.invoke(currentDisplay, size);
		} catch (NoSuchMethodException e) {
			// Couldn't find method, OS must be < HoneyComb (v13).
			size.x = currentDisplay.getWidth();
			size.y = currentDisplay.getHeight();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final void setHeadPhotoClickListener(
			IMChatView.OnHeadPhotoClickListener headPhotoClickListener) {
		this.headPhotoClickListener = headPhotoClickListener;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Initialised before the constructor body runs; it reads clickListener only at touch time, so
	 * later changes to the listener take effect.
	 */
	protected View.OnTouchListener touchListener = new AdapterTouchListener(this);
}
