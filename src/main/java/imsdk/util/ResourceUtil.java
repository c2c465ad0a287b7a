/*
 * Looks up resource ids by name at run time, so callers need no compile-time R references. Most
 * getters call getResourceId, which uses Resources.getIdentifier with the context's package name
 * and returns 0 when nothing is found. Styleable values are read by reflection from the nested
 * classes of packageName + ".R", and any failure yields 0, or null for arrays.
 */
package imsdk.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public final class ResourceUtil
{
	public static int getDrawableId(Context ctx, String name)
	{
		return getResourceId(ctx, "drawable", name);
	}

	private static int findIntResource(Context ctx, String resType, String field)
	{
		int value = 0;  
        String packageName = ctx.getPackageName();  
        try 
        {
            // Nested R classes are named like "com.x.R$styleable"; splitting on "$" and taking the
            // second part gives "styleable" to compare with resType.
            Class<?>[] classes = Class.forName(packageName + ".R").getClasses();

            Class<?> desireClass = null;
            
            for (int i = 0; i < classes.length; ++i) 
            {
                if (classes[i].getName().split("\\$")[1].equals(resType)) 
                {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null)
            {
            	Field f = desireClass.getField(field);
            	// The field is static, so the object passed to getInt does not matter.
            	value = f.getInt(desireClass);  
            }                
        } 
        catch (ClassNotFoundException e) 
        {
            // Each reflection failure is printed and value stays 0.
            e.printStackTrace();  
        } 
        catch (IllegalArgumentException e) 
        {
            e.printStackTrace();  
        } 
        catch (SecurityException e) 
        {
            e.printStackTrace();  
        } 
        catch (IllegalAccessException e) 
        {
            e.printStackTrace();  
        } 
        catch (NoSuchFieldException e) 
        {
            e.printStackTrace();  
        }  
        
        return value;  
	}
	
	private static int[] findIntArrayResource(Context ctx, String resType, String field)
	{
		String packageName = ctx.getPackageName();
		
		try 
		{
            Class<?>[] classes = Class.forName(packageName + ".R").getClasses();

            Class<?> desireClass = null;
            
            for (int i = 0; i < classes.length; ++i) 
            {
                if (classes[i].getName().split("\\$")[1].equals(resType)) 
                {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null)
            {
            	// An array is returned only when the field holds an array; otherwise the method
            	// falls through to null.
            	if (desireClass.getField(field).get(desireClass) != null
        			&& desireClass.getField(field).get(desireClass).getClass().isArray())
            	{
            		return (int[]) desireClass.getField(field).get(desireClass);
            	}
            }   
		}
		catch (ClassNotFoundException e) 
		{
            e.printStackTrace();  
            return null;
        } 
        catch (IllegalArgumentException e) 
        {
            e.printStackTrace();
            return null;
        } 
        catch (SecurityException e) 
        {
            e.printStackTrace();  
            return null;
        } 
        catch (IllegalAccessException e) 
        {
            e.printStackTrace();
            return null;
        } 
        catch (NoSuchFieldException e) 
        {
            // A missing field does not return here but reaches the final return, so the result is
            // still null.
            e.printStackTrace();  
        }  
		
		return null;
	}
	
	private static int getAnimId(Context ctx, String name)
	{
		return getResourceId(ctx, "anim", name);
	}

	private static int getColorId(Context ctx, String name)
	{
		return getResourceId(ctx, "color", name);
	}
	
	private static int getArrayId(Context ctx, String name)
	{
		return getResourceId(ctx, "array", name);
	}
	
	/**
	 * Exactly five names are read, so styleNames needs at least five entries; a name that is not
	 * found gives 0 in its slot.
	 */
	public static int[] getStyleableIds(Context ctx, String[] styleNames)
	{
		int[] ids = new int[5];
		
		for (int i = 0; i < 5; ++i)
		{
			ids[i] = findIntResource(ctx, "styleable", styleNames[i]);
		}
		
		return ids;
	}
	
	public static int getStringId(Context ctx, String name)
	{
		return getResourceId(ctx, "string", name);
	}
	
	public static int getResourceId(Context ctx, String resType, String resName)
	{
		String packageName = ctx.getPackageName();
		
		Resources res = ctx.getResources();
		// getIdentifier returns 0 when no resource of that type and name exists in the package.
		int resId = res.getIdentifier(resName, resType, packageName);
		
		return resId;
	}
	
	public static int getStyleId(Context ctx, String name)
	{
		return getResourceId(ctx, "style", name);
	}
	
	public static int getLayoutId(Context ctx, String name)
	{
		return getResourceId(ctx, "layout", name);
	}	
	
	private static int getDimenId(Context ctx, String name)
	{
		return getResourceId(ctx, "dimen", name);
	}
	
	public static int getViewId(Context ctx, String name)
	{
		return getResourceId(ctx, "id", name);
	}
	
	/**
	 * Unlike the other getters, this reads the value from R by reflection rather than through
	 * getIdentifier.
	 */
	public static int getStyleableId(Context ctx, String name)
	{
		return findIntResource(ctx, "styleable", name);
	}
}
