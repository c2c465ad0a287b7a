/*
 * Loads a named class from an external dex file through a single DexClassLoader kept in a static
 * field, then creates an instance through its (Context, String) constructor. The optimized output
 * goes under the app cache directory in theme/dex, which is created when absent. Every checked
 * reflection failure is printed and leaves the result null.
 */
package com.torvivex.client.theme;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/***
 * 加载外部Dex中的类
 *
 */
public class ClassLoaderHelper {
	private static DexClassLoader dexLoader = null;

	private static final String DEX_IN_CACHE_PATH = "/theme/dex";
	
	private static final String DEX_FILE_NAME = "leftframe.dex";
	
	/***
	 * 从SD卡加载dex
	 * @param context
	 * @param dexPath dex文件的路径
	 * @param clazzName 要加载的类名
	 * @param xmlPath 传给该类构造方法的路径
	 * @return 该类的实例，失败时为 null
	 */
	public static Object loadDexFromSDcard(Context context,String dexPath,String clazzName,String xmlPath) {
		//用于存放DexClassLoader处理dex文件经过去掉dex头之后的jar文件
		//路径为data/data/package/cache/theme/dex
		String dexInternalPath = context.getCacheDir().getAbsolutePath();
		String dexInternalStoragePath = (dexInternalPath + DEX_IN_CACHE_PATH);
		
		File dexInternalStoragePathNew = new File(dexInternalStoragePath);

        if (!dexInternalStoragePathNew.exists())
        {
            dexInternalStoragePathNew.mkdirs();
        }

		// The loader is built only on the first call, so later calls reuse the first dexPath and
		// any other dexPath passed afterwards is not used.
		if (dexLoader == null) {
			dexLoader = new DexClassLoader(dexPath,dexInternalStoragePath, null,
					context.getClassLoader());
		}

		Class<?> dexDisplay;
		Object back = null;
		try {
			dexDisplay = dexLoader.loadClass(clazzName);  
			// Once the class has loaded, any leftframe.dex in the cache output directory is
			// deleted.
			File leftFile = new File(dexInternalStoragePath + File.separator + DEX_FILE_NAME);
			if (leftFile.exists()) {
				leftFile.delete();
			}
			
		 	
			Class<?>[] paramTypes = new Class[2];
		    paramTypes[0] = Context.class;
		    paramTypes[1] = String.class;

			// Only a public constructor taking exactly (Context, String) matches; otherwise
			// NoSuchMethodException is caught and null is returned.
			Constructor<?> ctor = dexDisplay.getConstructor(paramTypes);

			back = ctor.newInstance(context, xmlPath);
			
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return back;
	}
}
