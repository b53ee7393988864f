/*
 * Stores, reads and deletes typed values in named, app-private SharedPreferences files. Callers
 * pick a file name and key, write with setSharePref or setCommonSharePref, and read back with
 * getSharePref or getCommonSharePref, passing one of the DATA_* codes so the right typed getter is
 * used. Reads never throw: a missing key or a null Context gives a per-type default, and a read
 * error gives null. GetBind_DN is a shortcut that reads one fixed string from the "setting" file.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper
{
	private static final String TAG = "NMGConfigHelper";
	/**
	 * The DATA_* codes only select the typed getter in the read methods; writes pick the type from
	 * the value's runtime class instead.
	 */
	public static final int DATA_STRING = 1;
	public static final int DATA_INT = 2;
	public static final int DATA_LONG = 3;
	public static final int DATA_BOOLEAN = 4;
	public static final int DATA_FLOAT = 5;

	/**
	 * Returns "" when the key is absent or the Context is null, and null if the read throws.
	 */
	public static String GetBind_DN(Context context) {
		String CURRENT_BIND_ID = null;
		CURRENT_BIND_ID = (String) ConfigHelper.getSharePref(context,
				"setting", "CURRENT_BIND_ID_ITEM",
				ConfigHelper.DATA_STRING );
		return  CURRENT_BIND_ID;
	}
	/**
	 * 存数据
	 */
	public static boolean setSharePref( Context context , String filename ,
		String key , Object configValue )
	{
		SharedPreferences.Editor preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE ).edit();
		Logger.i( TAG , "configValue.getClass() = "
			+ configValue.getClass() );
		if ( configValue.getClass() == String.class )
		{
			Logger.i( TAG , "String.class" );
			preferences.putString( key, (String)configValue );
		}
		else if ( configValue.getClass() == Integer.class )
		{
			preferences.putInt( key, (Integer)configValue );
		}
		else if ( configValue.getClass() == Boolean.class )
		{
			preferences.putBoolean( key, (Boolean)configValue );
		}
		else if ( configValue.getClass() == Long.class )
		{
			Logger.i( TAG , "Long.class" );
			preferences.putLong( key, (Long)configValue );
		}
		else if ( configValue.getClass() == Float.class )
		{
			preferences.putFloat( key, (Float)configValue );
		}
		else
		{
			return false;
		}
		
		preferences.commit();
		return true;
	}

	/**
	 * 存数据
	 */
	public static boolean setCommonSharePref( Context context , String filename ,
											String key , Object configValue )
	{
		SharedPreferences.Editor preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE ).edit();
		Logger.i( TAG , "configValue.getClass() = "
				+ configValue.getClass() );
		if ( configValue.getClass() == String.class )
		{
			Logger.i( TAG , "String.class" );
			preferences.putString( key, (String)configValue );
		}
		else if ( configValue.getClass() == Integer.class )
		{
			preferences.putInt( key, (Integer)configValue );
		}
		else if ( configValue.getClass() == Boolean.class )
		{
			preferences.putBoolean( key, (Boolean)configValue );
		}
		else if ( configValue.getClass() == Long.class )
		{
			Logger.i( TAG , "Long.class" );
			preferences.putLong( key, (Long)configValue );
		}
		else if ( configValue.getClass() == Float.class )
		{
			preferences.putFloat( key, (Float)configValue );
		}
		else
		{
			return false;
		}

		preferences.commit();
		return true;
	}
	
	
	/**
	 * 删数据
	 */
	public static boolean delSharePref( Context context , String filename ,
		String key )
	{
		SharedPreferences.Editor preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE ).edit();
		preferences.remove( key );
		return preferences.commit();
		
	}
	
	/**
	 * 删除所有配置
	 */
	public static boolean delSharePref( Context context , String filename )
	{
		SharedPreferences.Editor preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE ).edit();
		preferences.clear();
		return preferences.commit();
	}
	
	/**
	 * 取得数据
	 */
	public static Object getSharePref( Context context , String filename ,
		String key , int dataType )
	{
		if ( context == null )
		{
			switch ( dataType )
			{
				case DATA_STRING:
					return "";
				case DATA_INT:
					return -1;
				case DATA_LONG:
					return 0l;
				case DATA_BOOLEAN:
					return false;
				case DATA_FLOAT:
					return 0.0f;
				default:
					return null;
			}
		}
		
		// SharedPreferences getters throw ClassCastException when the stored type differs from the
		// requested one, e.g. asking DATA_INT for a key written as a String; that lands here and
		// returns null, so callers that cast and unbox the result must handle null.
		try
		{
			SharedPreferences preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
			switch ( dataType )
			{
				case DATA_STRING:
					return preferences.getString( key, "" );

				case DATA_INT:
					return preferences.getInt( key, -1 );
					
				case DATA_LONG:
					return preferences.getLong( key, 0 );
				
				case DATA_BOOLEAN:
					return preferences.getBoolean( key, false );
					
				case DATA_FLOAT:
					return preferences.getFloat( key , 0.0f);
					
				default:
					return null;
			}	
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/**
	 * 取得数据
	 */
	public static Object getCommonSharePref( Context context , String filename,
											 String key, int dataType )
	{
		if ( context == null )
		{
			switch ( dataType )
			{
				case DATA_STRING:
					return "";
				case DATA_INT:
					return -1;
				case DATA_LONG:
					return 0l;
				case DATA_BOOLEAN:
					return false;
				case DATA_FLOAT:
					return 0.0f;
				default:
					return null;
			}
		}

		try
		{
			SharedPreferences preferences = context.getSharedPreferences( filename, Context.MODE_PRIVATE );
			switch ( dataType )
			{
				case DATA_STRING:
					return preferences.getString( key, "" );

				case DATA_INT:
					return preferences.getInt( key, -1 );

				case DATA_LONG:
					return preferences.getLong( key, 0 );

				case DATA_BOOLEAN:
					return preferences.getBoolean( key, false );

				case DATA_FLOAT:
					return preferences.getFloat( key , 0.0f);

				default:
					return null;
			}
		}
		catch ( Exception e )
		{
			return null;
		}
	}
}
