/*
 * Interprets JSON replies to the app's HTTP requests as an integer status, with side effects
 * chosen by the busi string. commonParse passes a non-zero transport status straight back,
 * requires the raw body to mention "result", "message" and "data", then parses it and records
 * resultCode and message. A "0" result runs the branch for busi: login and register write profile
 * and binding values to shared preferences through ConfigHelper, the goal branch fills PublicData
 * and preferences, and the reminder branches use DBService. Other results map to a few codes for
 * particular busi values, else 1; JSON or number format errors give 3.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.activity.TabSportsNewActivity;
import cn.selnorex.pedometer.model.RemindNotesData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResDataService {
	public final String TAG = getClass().getName();
	/**
	 * Every preference and database write below passes this context along; the no-argument
	 * constructor leaves it null.
	 */
	private Context context;
	
	//0-success
	public String resultCode = "";
	/**
	 * resultCode and message change only when a body passes the key check and its JSON parses;
	 * otherwise the values from the previous call remain.
	 */
	public String message = "";
	
	public HttpResDataService(){ }
	public HttpResDataService(Context context) {
		this.context = context;
	}
	/**
	 * the common parse for http respond.
	 * 1.get respond status and json str
	 * 2.parse the json str
	 * 3.get result code and message
	 */
	public int commonParse(int respondStatus, String respondBody,String busi){
		// The method returns respondStatus unchanged when it is non-zero, 2 when a key name is
		// missing, and 3 on a JSON or number format error. It returns 1 for an unhandled non-zero
		// result, 7782, 7795, 7784 or 7789 when those results come with busi 4, 4, 5 and 18, and
		// 90000 plus the new id for busi 9. Everything else returns 0.
		JSONObject jObject;  
		try {
			Log.d(TAG, ">>>>>respondStatus:"+respondStatus);
        	Log.d(TAG, ">>>>>respondBody length:"+(respondBody == null ? 0 : respondBody.length()));
			if(respondStatus == 0){
				
				// The check is on raw text, so a body with a "0" result but no "data" key still
				// returns 2 before anything is stored.
				if(respondBody.indexOf("\"result\"")==-1 || respondBody.indexOf("\"message\"")==-1 || respondBody.indexOf("\"data\"")==-1){
					Log.e(TAG, "Error Respond State is "+2);
					return 2;
				}
				 
				jObject= new JSONObject(respondBody);
				
				//0-success
	        	resultCode= jObject.getString("result");
	            message = jObject.getString("message");
	            
	            Log.i(TAG, ">>>>>resultCode:"+ resultCode);
	            Log.i(TAG, ">>>>>message:"+message);
	            Log.i(TAG, ">>>>>busi:"+busi);	
	            
	            if("0".equals(resultCode)){
	            	// Busi 1 stores only the id and userId from the data object and sets the same
	            	// two static TabSportsNewActivity flags as busi 2.
	            	if("1".equals(busi)){
	            		
	            		String sJsonData = jObject.getString("data");
	       	            Log.i(TAG, ">>data:"+sJsonData);
	       	           
	       	            JSONObject jJsonData = new JSONObject(sJsonData);
	       	           
	       	            String str_id = jJsonData.getString("id");
	       	            String str_userid = jJsonData.getString("userId");
	       	            
	       	          ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", str_userid);
	       	          ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", str_id);
	       	       
	       	       TabSportsNewActivity.getImgOnce = true;
	       	    	TabSportsNewActivity.firstEnter=true;         
	            		
	            	}else if("2".equals(busi)){//登陆
	            		
	       	            // Every profile field is read with getString or getInt, so any single
	       	            // missing key throws JSONException and returns 3 before a preference is
	       	            // written.
	       	            String sJsonData = jObject.getString("data");
	       	            Log.i(TAG, ">>data length:"+sJsonData.length());
	       	           
	       	            JSONObject jJsonData = new JSONObject(sJsonData);
	       	           
	       	            String str_id = jJsonData.getString("id");
	       	            String str_userid = jJsonData.getString("userId");
	       	            String str_password = jJsonData.getString("password");
	       	            String str_nickname = jJsonData.getString("nickName");
	       	            String str_mail = jJsonData.getString("mail");
	       	            String str_username = jJsonData.getString("userName");
	       	            String str_birthdate= jJsonData.getString("birthDate");
	       	         
	       	            String str_gender = jJsonData.getString("gender");
	       	            String str_isbind = jJsonData.getString("isBind");
	       	            String str_watchid = jJsonData.getString("watchId");
	       	            String str_height = jJsonData.getString("height");
	       	            String str_weight = jJsonData.getString("weight");
	       	            String str_imgurl = jJsonData.getString("imgUrl");
	       	            
	       	            int str_countrycode =jJsonData.getInt("countryId");
	       	        
	       	            // Units default to "1" when the key is absent or null. A present value of
	       	            // "0" gives "1" and any other value gives "0", e.g. heightUnit "1" is
	       	            // stored as "0".
	       	            String heightvalue = "1";
	       	            String weightvalue = "1";
	       	            
	       	            if(!jJsonData.isNull("heightUnit")){
	       	            	String heightunit = jJsonData.getString("heightUnit");
	       	            	if("0".equals(heightunit)){
	       	            		heightvalue = "1";
	       	            	}else{
	       	            		heightvalue = "0";
	       	            	}
	       	            }
	       	           
	       	            if(!jJsonData.isNull("weightUnit")){
	       	            	String weightunit = jJsonData.getString("weightUnit");
	       	            	if("0".equals(weightunit)){
	       	            		weightvalue = "1";
	       	            	}else{
	       	            		weightvalue = "0";
	       	            	}
	       	            }
	       	            
	       	            
	       	            Log.d(TAG, "id:"+str_id);
	       	            Log.d(TAG,  "userId:" + str_userid);
	       	            Log.d(TAG, "mail:" + str_mail);
	       	            Log.d(TAG, "nickName:"+str_nickname);
	       	            Log.d(TAG, "userName:"+str_username);
	       	            Log.d(TAG, "gender:"+str_gender);
	       	            // Height and weight are parsed as floats and rounded here, e.g. "170.6"
	       	            // logs 171. A non-numeric value therefore raises NumberFormatException and
	       	            // returns 3 before any preference below is written.
	       	            Log.d(TAG, "height:"+Math.round(Float.parseFloat(str_height)));
	       	            Log.d(TAG, "weight:"+Math.round(Float.parseFloat(str_weight)));
	       	            Log.d(TAG, "birthDate:"+str_birthdate);
	       	          
	       	            
	       	            Log.d(TAG, "heightUnit[0-ft.in,1-cm]:"+heightvalue);
	       	            Log.d(TAG, "weightUnit[0-lbs,1-kg]:"+weightvalue);
	       	            
	       	            Log.d(TAG, "countrycode:"+str_countrycode+"  imgURL :"+str_imgurl);
	       	         
	       	            boolean  bSex = true;
	       	            // Gender "0" maps to true for SEX_ITEM, and any other value maps to false.
	       	            if("0".equals(str_gender)){
	       	            	bSex = true;
	       	            }else{
	       	            	bSex = false;
	       	            }
	       	           
	       	            TabSportsNewActivity.getImgOnce = true;
	       	        	TabSportsNewActivity.firstEnter=true;
	       	          ConfigHelper.setCommonSharePref(context, "setting", "CURRENT_USERID_ITEM", str_userid);
	       	          ConfigHelper.setSharePref(context, "setting", "CURRENT_REGID_ITEM", str_id);
	       	          
	       	          ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM", str_mail);
	       	          ConfigHelper.setSharePref(context, "setting", "CURRENT_EMAIL_ITEM1", str_mail);
	       	          
	       	          ConfigHelper.setSharePref(context, "setting", "CURRENT_NAME_ITEM", str_username);
	       	          ConfigHelper.setSharePref(context, "setting", "current_password_item_key", str_password);
	       	          ConfigHelper.setSharePref(context, "setting", "SEX_ITEM", bSex);
	       	          ConfigHelper.setSharePref(context, "setting", "YEAR_ITEM", CommonUtil.getIntYear(str_birthdate));
	       	          ConfigHelper.setSharePref(context, "setting", "MONTH_ITEM", CommonUtil.getIntMonth(str_birthdate));
	       	          ConfigHelper.setSharePref(context, "setting", "DAY_ITEM", CommonUtil.getIntDay(str_birthdate));
	       	          
	       	          // Rounded integer copies are stored here, while info_height and info_weight
	       	          // keep the server's original strings.
	       	          ConfigHelper.setSharePref(context, "setting", "HEIGHT_ITEM", Math.round(Float.parseFloat(str_height)));
	       	          ConfigHelper.setSharePref(context, "setting", "WEIGHT_ITEM", Math.round(Float.parseFloat(str_weight)));
	       	          
	       	          ConfigHelper.setSharePref(context, "setting", "info_height", str_height);
	       	          ConfigHelper.setSharePref(context, "setting", "info_weight", str_weight);
	       	          ConfigHelper.setSharePref(context, "setting", "heightunit", heightvalue);
	       	          ConfigHelper.setSharePref(context, "setting", "weightunit", weightvalue);
	       	          
	       	          ConfigHelper.setSharePref(context, "setting", "country_code_key", str_countrycode);
	       	      
	       	       Log.d(TAG, "Imgurl :"+str_imgurl);
	       	          ConfigHelper.setSharePref(context, "setting", "img_face_key", str_imgurl);
	       	         
	       	       Log.d(TAG, "Imgurl... :"+str_imgurl);
	       	          
	       	        // When bound, the previous bind id is compared with watchId and MAC_KEY is
	       	        // cleared if it changed. When not bound, both the bind id and MAC_KEY are
	       	        // cleared.
	       	        if("1".equals(str_isbind)){
	       	          
	       	           String old_set = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", 1);
	       	           
	       	       	   ConfigHelper.setSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", str_watchid);
	       	       	  
	       	       	   
	       	           if(!old_set.equals(str_watchid)){
	       	        	  ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
	       	           }  
	       	        }
	       	        else{
	       	        	ConfigHelper.setSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", "");
	       	        	ConfigHelper.setSharePref(context, "setting", "MAC_KEY", "");
	       	        }
	       	          Log.d(TAG, ">>>>>userName:"+str_username);
	       	          Log.d(TAG, ">>>>>intyear:"+ CommonUtil.getIntYear(str_birthdate));
	       	          Log.d(TAG, ">>>>>intmonty:"+CommonUtil.getIntMonth(str_birthdate));
	       	          Log.d(TAG, ">>>>>intday:"+CommonUtil.getIntDay(str_birthdate));
	       	          Log.d(TAG, ">>>>>intheight:"+Math.round(Float.parseFloat(str_height)));
	       	          Log.d(TAG, ">>>>>intweight:"+Math.round(Float.parseFloat(str_weight)));
	            		
	            	}else if("3".equals(busi)){
	            		
	            	}
	            	else if("4".equals(busi)){
	            		
	            	}
	            	
	            	else if("5".equals(busi)){
	            		
	            	}
	            	
	            	else if("6".equals(busi)){//目标
	                
	                JSONArray msendJsonArray = jObject.getJSONArray("data");
	                
	                // Exactly five entries are required; any other count returns 0 with nothing
	                // stored, and the loop below indexes 0 to 4 on that basis.
	                if(msendJsonArray==null || msendJsonArray.length()!=5)
	          		  
	                	return 0; 
	                
	          	    Log.i(TAG, ">>data:"+msendJsonArray.length());
	          	    
	            	    
	                for(int ii=0; ii<5; ii++)
	                {
	                	 JSONObject jJsonData = msendJsonArray.getJSONObject(ii);
	          	           
	  	            	String str_property = jJsonData.getString("property");
	  	            	
	  	            	// Properties are matched by name, so their order in the array does not
	  	            	// matter, and an unknown property changes no PublicData field.
	  	            	if("sleep_target".equals(str_property))
	  	            	     PublicData.cloud_goal_sleep = jJsonData.getInt("value");
	  	            	else if("steps_target".equals(str_property))
	  	            		PublicData.cloud_goal_step   = jJsonData.getInt("value");
	  	            	else if("distance_target".equals(str_property))
	  	            		PublicData.cloud_goal_dis    = jJsonData.getInt("value");
	  	            	else if("active_target".equals(str_property))
	  	            		PublicData.cloud_goal_activity   = jJsonData.getInt("value");
	  	            	else if("calories_target".equals(str_property))
	  	            		PublicData.cloud_goal_cal   = jJsonData.getInt("value");
	  	            	
	  	            	// These five writes sit inside the loop, so they run on every pass; the
	  	            	// values left after the fifth pass reflect all recognised properties.
	  	            	ConfigHelper.setSharePref(context, "setting", "total_target_steps_key", PublicData.cloud_goal_step);
	    	            ConfigHelper.setSharePref(context, "setting", "total_target_distance_key", PublicData.cloud_goal_dis);
	    	            ConfigHelper.setSharePref(context, "setting", "total_target_calories_key", PublicData.cloud_goal_cal);
	    	            ConfigHelper.setSharePref(context, "setting", "total_target_sleep_key", PublicData.cloud_goal_sleep);
	    	            ConfigHelper.setSharePref(context, "setting", "total_target_active_minutes_key", PublicData.cloud_goal_activity); 
	            	
	  	           
	                }  
	                
	            	}else if("7".equals(busi)){
	            		
	            	}
	            	else if("8".equals(busi)){//获取TOKEN
	            		String str_token = jObject.getString("data");
	     	            // An empty token leaves the stored access token unchanged.
	     	            if(str_token!=null && !str_token.equals("")){  
	     	               ConfigHelper.setSharePref(context, "setting", "access_token_key", str_token);
	     	               
	                	    Log.d(TAG, "token saved");
	     	            }
	     	            
	            	}else if("9".equals(busi)){//添加提醒
	            		
	            		String sJsonData = jObject.getString("data");
	       	            JSONObject jJsonData = new JSONObject(sJsonData);
	       	        
	       	            String id = jJsonData.getString("id");
	       	            
	       	            Log.d(TAG, "add reminds id is"+id);
	       	            
	       	            // The reminder id is offset by 90000, e.g. id "12" returns 90012, well
	       	            // above the other codes this method returns; a non-numeric id gives
	       	            // NumberFormatException and 3.
	       	            return Integer.parseInt(id ) + 90000;
	            	}
	            	else if("10".equals(busi)){//获取所有提醒
	            		
	            		DBService  dbService = new DBService(this.context);

	            		//先删除本地数据库
	            		dbService.deleteRemindNotesTableData();
	            		RemindNotesData mRemindNotesData = null;
	        	        JSONArray msendJsonArray = jObject.getJSONArray("data");
	        	        
	        	        // The local reminder table has already been cleared at this point, so an
	        	        // empty data array returns 0 and leaves no reminders stored locally.
	        	        if(msendJsonArray==null || msendJsonArray.length()<=0)  return 0;  
	        	        String id_str="";
	        	        String type_str="";
	        	        String text_str="";
	        	        for(int i=0; i<msendJsonArray.length(); i++)
	        	        {
	        	        	 JSONObject jJsonData = msendJsonArray.getJSONObject(i);
		           	            id_str = jJsonData.getString("id");
		           	         String repeat_str = jJsonData.getString("repeat");
		           	         
		           	          String time_str = jJsonData.getString("time");
		           	          
		           	         type_str = jJsonData.getString("type");
		           	         text_str = jJsonData.getString("text");
		           	         
		           	     String status = jJsonData.getString("status");
		           	     
		                   String[] s=null;
		                   // Time is expected as "HH:mm", e.g. "07:30" gives hour 7 and min 30; a
		                   // string without exactly one colon keeps the 12:00 default.
		                   s = time_str.split(":");     
		                   int hour = 12;
		                   int min  = 00;
		                   if(s!=null && s.length==2){
		                       hour = Integer.parseInt(s[0]); 
		                       min    = Integer.parseInt(s[1]);       
		                   }
		                  
		                   Log.d(TAG, "reminds :id:"+id_str+" repeat:"+repeat_str+" time:"+time_str+" type :"+type_str+" text:"+text_str+"status"+status);
		                  
		        	         // The repeat string is stored reversed, e.g. "0000011" becomes
		        	         // "1100000", and status "1" becomes 1 while anything else becomes 0.
		        	         mRemindNotesData = new  RemindNotesData(Integer.parseInt(id_str),
				   					ConverCloudReminerToLocal(type_str),
				   					text_str,hour,min,
		                   			new  StringBuffer(repeat_str).reverse().toString(),
		                   			(status.equals("1"))?1:0);
		        	         // Each reminder is saved as soon as it is parsed, so an error on a
		        	         // later entry leaves the earlier entries in the freshly cleared
		        	         // table.
		        	         dbService.saveRemindNotesData(mRemindNotesData);
		        	        	        	        
	        	        }   
	        	        
	            	}else if("20".equals(busi)){//获取设备最新版本
	            		
	            		String sData = jObject.getString("data");
	       	            
	      	            JSONObject jJsonData = new JSONObject(sData);
	      	            
	      	            String serverversion = jJsonData.getString("firmwareVersion");
	      	            if(serverversion!=null && serverversion.length()>1){
	      	            	
	      	            	Log.d(TAG, "get fireware ver is "+serverversion);
	      	            	
		      	            // The version is split on literal dots, e.g. "1.23" gives "1" and
		      	            // "23", and parse failures of either part are ignored.
		      	            String[] ver = serverversion.split("\\.");
		      	            if(ver!=null && ver.length>1){
			                	try{
				                	Integer.parseInt(ver[0].trim());
				                	Integer.parseInt(ver[1].trim());
				                	
			                	}catch(Exception e){
			                		
			                	}
		                	
		      	            }
	      	            }
	            		return 0;
	            	}else{
	            		
	            	}
	            }else if("7782".equals(resultCode) && "4".equals(busi)){//更改邮箱重复
            		// Busi 4 with result 7782 stores the mail from data under OTHER_BINDEMAIL_ITEM
            		// before returning the code.
            		String sJsonData = jObject.getString("data");
       	            JSONObject jJsonData = new JSONObject(sJsonData);
       	          
       	        	String str_mail2 = jJsonData.getString("mail");
       	        	ConfigHelper.setSharePref(context, "setting", "OTHER_BINDEMAIL_ITEM", str_mail2);
       	        	return 7782;
       	        	}
	          else if("7795".equals(resultCode) && "4".equals(busi)){
	            	// Each special code is returned only with its paired busi; e.g. result 7784
	            	// with busi 4 reaches the final else and returns 1.
	            	return 7795;
	          }
	            else if("7784".equals(resultCode) && "5".equals(busi)){
	        	  return 7784;
	          }
	            else if("7789".equals(resultCode) && "18".equals(busi)){
	        	  return 7789;
	          }
	        	else{
	            	return 1;
	            }
	            
			}else{
				// A non-zero respondStatus is returned as it is, before the body is looked at.
				return respondStatus;
			}
		} catch (JSONException e) {
			// JSONException covers malformed text and any missing key read with getString, getInt
			// or getJSONArray.
			Log.i(TAG, "---------jasonException----");
        	return 3;
		} catch (NumberFormatException e) {
			Log.i(TAG, "---------numberFormatException----");
        	return 3;
		}
		// Reached by every "0"-result branch that has no return of its own, including busi values
		// with no handling.
		return 0;
	}
	
	//云端类型转换到本地
	private int ConverCloudReminerToLocal(String type_str){
		
		// Each test asks whether type_str is a suffix of the constant, so "10" matches "00000010"
		// and returns 1. The tests run in order and the first match wins; a value matching none
		// returns 6.
		if("00000010".endsWith(type_str)){
			return 1;
		}
		if("00000011".endsWith(type_str)){
			return 2;
		}
		if("00000000".endsWith(type_str)){
			return 3;
		}
		if("00000001".endsWith(type_str)){
			return 4;
		}
		if("00000100".endsWith(type_str)){
			return 5;
		}
		if("11111111".endsWith(type_str)){
		}
		
		return 6;
	}
	
	/**
	 * These are plain accessors for the two fields that commonParse sets.
	 */
	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
