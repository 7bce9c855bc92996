/*
 * Static helpers that read and write the app's SQLite tables for exercises, cities, counties and
 * resource versions. Every method opens a connection through comFunction.dbOpen, keeps it in the
 * shared static dbOpen field, runs one statement or query, and closes it before returning, so each
 * call replaces the field's previous value. The read methods turn cursor rows into counts,
 * HashMaps keyed by column name, or a text list. Except for the exec and delete paths, failures
 * are caught and replaced by a default result such as 0, false, null or an empty list.
 */
package com.allaren.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allaren.function.comFunction;
import com.allaren.main.R;
import com.allaren.pref.sPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqlHelper {
	/**
	 * Connection reused by every method; only valid between the open and close inside a single
	 * call.
	 */
	static SQLiteDatabase dbOpen;
	/**
	 * Recreated by each list method before it reads the defaultServerUrl preference for remote
	 * image addresses.
	 */
	private static sPreferences isPreferences;
	/**
	 * No try block here, so an exception from execSQL reaches the caller.
	 */
	public static void execSql(Context context,String sql) {
		dbOpen = comFunction.dbOpen(context);
		dbOpen.execSQL(sql);
		dbOpen.close();
	}

	/**
	 * bindArgs fill the ? placeholders in order.
	 */
	private static void execSql(Context context,String sql,Object[] bindArgs) {
		dbOpen = comFunction.dbOpen(context);
		dbOpen.execSQL(sql,bindArgs);
		dbOpen.close();
	}
	
    public static void update(Context context,String guid,int e_isEnabled,int e_isFinished,int e_percent,long e_completeSize,long e_fileSize,String e_url){
    	 
    	// The numeric values are concatenated into the text, while the two placeholders take e_url
    	// first and then guid.
    	String sql="update sb_exercise set e_isEnabled = "+e_isEnabled+",e_isFinished = "+e_isFinished+",e_percent = "+e_percent+",e_completeSize = "+e_completeSize+" ,e_fileSize = "+e_fileSize+",e_videoUrl==?  where e_id=? ";
    	execSql(context,sql,new Object[]{String.valueOf(e_url),String.valueOf(guid)});    	 
     }
    
    public static void deleteCity(Context context){
	   	 
    	// Removes every row; the table itself stays.
    	String sql="delete from sb_city  ";
    	execSql(context,sql);    	 
    }
    public static void deleteCounty(Context context){
  	   	 
    	String sql="delete from sb_county  ";
    	execSql(context,sql);    	 
    }
    
    /**
     * Returns the number of rows in sb_city, or 0 if the query throws.
     */
    public static int getCityCount(Context context) {
		int rc =0;
		dbOpen = comFunction.dbOpen(context);
		String sql=" select city_code,city_name from sb_city ";
		try{
			Cursor c = dbOpen.rawQuery(sql,  null);
			
			rc = c.getCount();	
			c.close();
		}
		catch(Exception e){}
		dbOpen.close();		
		return rc;
	
	}

    /**
     * True when at least one exercise has this e_id; a query failure leaves rc at 0 and gives
     * false.
     */
    public static boolean isInTable(Context context,String e_id) {
		int rc =0;
		dbOpen = comFunction.dbOpen(context);
		String sql=" select e_id,e_name from sb_exercise where  e_id=? ";
		try{
			Cursor c = dbOpen.rawQuery(sql,  new String[]{String.valueOf(e_id)});
			
			rc = c.getCount();	
			c.close();
		}
		catch(Exception e){}
		dbOpen.close();		
		return rc!=0?true:false;
	
	}
    /**
     * Returns only the first matching row, or null when nothing matches or an exception occurs;
     * e_isFinished is stored as an Integer and the other values as Strings.
     */
    public static HashMap<String, Object> getVMap(Context context,String e_id) {
    	HashMap<String, Object> map=null;
    	dbOpen= comFunction.dbOpen(context);
    	String sql=" select e_id,e_name,e_proced,e_videoUrl,e_isFinished from sb_exercise where  e_id=? ";
		try {  
			Cursor c = dbOpen.rawQuery(sql,  new String[]{String.valueOf(e_id)});
			 
				if (c.moveToFirst()) {
					map=new HashMap<String, Object>();
					 
						 map.put("e_id",c.getString(0));
						 map.put("e_name",c.getString(1));
						 map.put("e_proced",c.getString(2));
						 map.put("e_videoUrl",c.getString(3));
						 map.put("e_isFinished",c.getInt(4));
						 
						 
				} 
				c.close();
			}  
            catch (Exception e) { 
            	map=null;
            }
		   dbOpen.close();
			return map;
	}
   
    /**
     * Lists unfinished exercises for one language, newest first, with image and download-state
     * fields added for display.
     */
    public static List<HashMap<String, Object>> getDLoadsExercise(Context context,int intlang) {
    	List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>() ;
    	isPreferences=new sPreferences(context);
    	dbOpen= comFunction.dbOpen(context);
    	Cursor c=null;
		  try{

			int s_count=0;
			String sql=" select e_id,e_name,e_videoUrl,e_exerciseImage,e_percent,e_completeSize,e_fileSize,e_isEnabled  from sb_exercise  where  e_isFinished = 0 and e_language="+intlang+" order by e_createdTime desc   ";	
			c = dbOpen.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
				   HashMap<String, Object> map=new HashMap<String, Object>();
				   
				   // Stored as Integer 0 here, but as the String "0" in getMysExercise.
				   map.put("e_isselect",0); 
				 
					 map.put("e_id",c.getString(0));
					 map.put("e_name",c.getString(1));
					 map.put("e_videoUrl",c.getString(2));
					 
					// A blank image value maps to the drawable resource id. Otherwise the local
					// copy in app_img_path is used if that file exists, and the server URL from
					// preferences plus the stored path is used if it does not.
					if(c.getString(3).trim().equals("")){
						 map.put("e_exerciseImage",com.allaren.main.R.drawable.trainershead);
				     }
				    else{
						if(comFunction.isFileExist(context.getString(com.allaren.main.R.string.app_img_path)+comFunction.getImgName(c.getString(3)))){
							map.put("e_exerciseImage",context.getString(com.allaren.main.R.string.app_img_path)+comFunction.getImgName(c.getString(3)));
						}
						else{
							map.put("e_exerciseImage",isPreferences.getSp().getString("defaultServerUrl", "")+c.getString(3));

						} 
				     }
					 map.put("e_percent",c.getInt(4));
					 map.put("e_completeSize",c.getLong(5));
					 map.put("e_fileSize",c.getLong(6));
					 map.put("e_isEnabled",c.getInt(7));
					 // This default is overwritten by both branches below.
					 map.put("e_dostate",context.getString(com.allaren.main.R.string.tv_vdload_dloadimg));
					 
					 // at most five enabled downloads are marked as loading, the rest wait
					 if(c.getInt(7)==1){
						 // s_count counts only enabled rows, in query order. With seven enabled
						 // rows, rows one to five get "1" and rows six and seven get "0" with the
						 // wait text.
						 if(s_count<5){
							 s_count++;
							 map.put("e_isloading","1"); 
							 map.put("e_dostate",context.getString(com.allaren.main.R.string.tv_vdload_dloadimg));
						 }
						 else{
							map.put("e_isloading","0"); 
							map.put("e_dostate",context.getString(com.allaren.main.R.string.tv_dl_wait));

						 } 
					 }
					 else{
						 map.put("e_isloading","0");
						 map.put("e_dostate",context.getString(com.allaren.main.R.string.tv_dl_stop));
					 }

					 list.add(map);
					 
				} while (c.moveToNext());
			} 
			 c.close();
		  }
           catch(Exception e){
		    	Log.i("","tag sss=sss=="+e.getMessage());		    	 
		    	if(c!=null) c.close();
		    	list=new ArrayList<HashMap<String, Object>>() ; 
		    	
		   }
		   dbOpen.close();
			return list;
    	
    }	
    /**
     * Lists finished exercises for one language, newest first; image resolution follows
     * getDLoadsExercise, but the maps carry e_proced and e_createdTime instead of progress fields.
     */
    public static List<HashMap<String, Object>> getMysExercise(Context context,int intlang) {
    	List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>() ;
    	isPreferences=new sPreferences(context);
    	dbOpen= comFunction.dbOpen(context);
    	Cursor c=null;
		  try{

			String sql=" select e_id,e_name,e_proced,e_videoUrl,e_exerciseImage,e_createdTime   from sb_exercise where e_language="+intlang+" and e_isFinished = 1 order by e_createdTime desc   ";	
			c = dbOpen.rawQuery(sql, null);
			   Log.i("","tag ssss=ddd=="+"ss"+c.getCount());
			if (c.moveToFirst()) {
				do {
				   Log.i("","tag ssss=ddd=="+"ss="+c.getString(0)+"="+c.getString(1));
                   HashMap<String, Object> map=new HashMap<String, Object>();
				   
				   map.put("e_isselect","0"); 
				 
					 map.put("e_id",c.getString(0));
					 map.put("e_name",c.getString(1));
					 map.put("e_proced",c.getString(2));
					 map.put("e_videoUrl",c.getString(3)); 
					 
					 if(c.getString(4).trim().equals("")){
						 map.put("e_exerciseImage",com.allaren.main.R.drawable.trainershead);
				     }
				    else{
						if(comFunction.isFileExist(context.getString(com.allaren.main.R.string.app_img_path)+comFunction.getImgName(c.getString(4)))){
							map.put("e_exerciseImage",context.getString(com.allaren.main.R.string.app_img_path)+comFunction.getImgName(c.getString(4)));
						}
						else{
							map.put("e_exerciseImage",isPreferences.getSp().getString("defaultServerUrl", "")+c.getString(4));

						} 
				     }
					 
					 map.put("e_createdTime",c.getString(5)); 
					 list.add(map);
					 
				} while (c.moveToNext());
			} 
			 c.close();
		  }
           catch(Exception e){
		    	 Log.i("","tag ssss=ddd=="+"ss"+e.getMessage());	    	 
		    	if(c!=null) c.close();
		    	list=new ArrayList<HashMap<String, Object>>() ; 
		    	
		   }
		   dbOpen.close();
			return list;
    	
    }	

    /**
     * c stays null if rawQuery throws, so the count falls back to 0.
     */
    public static int getResourceCount(Context context) {
		int rc =0;
		dbOpen = comFunction.dbOpen(context);
		Cursor c=null;
		String sql=" select resourceId,type,versionNo from sb_resource_version ";
		try{
			c = dbOpen.rawQuery(sql,  null);
		}
		catch(Exception e){}
		if(c!=null){
		   rc = c.getCount();	
		   c.close();
		}
		dbOpen.close();		
		return rc;
	
	}
    /**
     * Builds a comma-separated sequence of single-quoted objects without enclosing brackets; an
     * empty table yields "".
     */
    public static String getResourceData(Context context) {
    	String rdstring="";
    	dbOpen = comFunction.dbOpen(context);
    	String sql=" select resourceId,type,versionNo from sb_resource_version ";
		try { 
			Cursor c = dbOpen.rawQuery(sql,  null);
			 
				if (c.moveToFirst()) {
					do {
						// A comma is added only after the first object, so two rows give
						// "{...},{...}".
						if(!rdstring.equals(""))
							rdstring+=",";
						rdstring+="{'resourceId':'"+c.getString(0)+"','type':'"+c.getString(1)+"','versionNo':'"+c.getString(2)+"'}";
					} while (c.moveToNext());		 
				}
				c.close();
			}
            catch (Exception e) {
            }
		   dbOpen.close();
			return rdstring;
	}
}
