/*
 * Sends HTTP requests through a fresh Apache DefaultHttpClient per call: a form POST (httpReq), a
 * GET (httpGetReq) and a JSON POST (httpPostWithJSON). Each request carries an access_token header
 * read from the "setting" preferences via ConfigHelper and asks for JSON. Instead of returning the
 * body, each method clears and then fills the public httpResponseResult field and returns an int
 * code, so the body must be read from the same instance after the call and before the next one.
 * The flag field decides whether the body is read at all.
 */
package apps.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.selnorex.pedometer.application.GlobalApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpUtil {
	private static final String APPLICATION_JSON = "application/json";
	public String  httpResponseResult = "";
	public String resultCode = "";
	public String message = "";
	public final String TAG = this.getClass().getName();
	/**
	 * Only "0" makes a successful request read the response body into httpResponseResult; any
	 * other value still returns 0 on status 200 but leaves the result "".
	 */
	public String flag = "0";
	public InputStream httpResponseIO = null;
	private String encode = "utf-8";
	private Context context;

	public HttpUtil(){
	}
	/**
	 * A null argument falls back to GlobalApp.mContext. The no-argument constructor leaves context
	 * null, so isNetworkConnected returns false and ConfigHelper returns "" for the token, sending
	 * an empty access_token header.
	 */
	public HttpUtil(Context mcontext){
		this.context = mcontext;
		if(this.context == null){
			this.context = GlobalApp.mContext;
		}
	}
	/**
	 * Requires an active network that is both available and connected; a missing Context,
	 * ConnectivityManager or active network each returns false.
	 */
	public boolean isNetworkConnected()
	{
		if ( context == null )
		{
			Log.d( TAG, "context is null.........." );
			return false;
		}
		    ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		    if ( connectivity == null )
		    {
		        return false;
		    }
		    
		    NetworkInfo pNetworkInfo = connectivity.getActiveNetworkInfo();
		    if ( pNetworkInfo == null )
		    {
		        return false;
		    }
		    
		    return pNetworkInfo.isAvailable() && pNetworkInfo.isConnected();
	}

	/**
	 * 发送http请求
	 * @return 0 成功, -1 状态码非200, -2/-3/-4 异常; 返回内容存于httpResponseResult
	 */
	public int httpReq(String methodName,String url,String params){
		Log.i(TAG, "------------url:"+url);
		Log.i(TAG, "---------params:"+params);//参数
		Logger.writeLog("debug", url+"        params****"+params);
		httpResponseResult = "";
		// Starts at -1 and only becomes 0 on status 200, so a 404 returns -1 with
		// httpResponseResult still "".
		int result = -1;
		HttpClient httpClient =new DefaultHttpClient(); 
		try 
		{
			HttpPost httpRequest =new HttpPost(url);
			List<NameValuePair> parames= new ArrayList<NameValuePair>();
			// Splits on "&" and then on the first "=" before encoding, so raw values must not
			// contain "&". Pieces without "=" are dropped: "id=5&x&n=a=b" sends id=5 and n="a=b".
			// A null params throws NullPointerException, which is not caught.
			if(!"".equals(params))
			{
				String tmp[] = params.split("&");
				Log.i(TAG, "--------tmp.length:"+tmp.length);
				for(int i=0;i<tmp.length;i++)
				{
					if(tmp[i].contains("="))
					{
						String param[] = tmp[i].split("=", 2);
						String paramName = param[0];
						String paramValue = "";
						if(param.length == 2){
							paramValue = param[1];
						}
						parames.add(new BasicNameValuePair(paramName, paramValue));
					}
				}
			}
			Log.i(TAG,"encode="+encode);
			HttpEntity  httpEntity= new UrlEncodedFormEntity(parames, "utf-8");
			// A missing token key yields "" rather than null, so the header is always set.
			String access_token = (String) ConfigHelper.getSharePref(context, "setting",
					"access_token_key", ConfigHelper.DATA_STRING);
			httpRequest.setHeader("access_token", access_token);
			httpRequest.setHeader("accept", APPLICATION_JSON);
			
		    httpRequest.setEntity(httpEntity);
		    // 20000 ms for both connect and read; a timeout surfaces as an IOException and returns
		    // -4.
		    httpClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 20000 );
			httpClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT  , 20000 );
		    HttpResponse httpResponse = httpClient.execute(httpRequest);
		    int state = httpResponse.getStatusLine().getStatusCode();
		    Log.i(TAG,">>>>HTTP请求状态码:"+state);
		    Logger.writeLog("debug", ">>>>HTTP请求状态码:"+state);
		    if(state == 200){
		    	Log.d(TAG, "--this.flag:"+flag);
		    	if("0".equals(flag)){
		    		// Without an explicit charset, EntityUtils uses the charset declared by the
		    		// response entity and falls back to ISO-8859-1.
		    		httpResponseResult = EntityUtils.toString(httpResponse.getEntity());
		    		Logger.writeLog("debug", ">>>>httpResponseResult  :" +httpResponseResult);
		    	}
		    	result = 0;
		    }

		    if("0".equals(flag)){
		    	Log.i(TAG,">>httpResponseResult(返回值):"+httpResponseResult);
		    }
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			result = -2;
			Log.d(TAG, "state="+result);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
			result = -3;
			Log.d(TAG, "state="+result);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			result = -4;
			Log.d(TAG, "state="+result);
		}
		finally
		{
			// Each call builds its own client, so shutting down its connection manager here
			// releases its connections on every path; nothing is pooled between calls.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	} 

	/**
	 * Same return codes and flag handling as httpReq, but no timeouts are set, so the client
	 * defaults apply.
	 */
	public int httpGetReq( String url ) {
		Log.i( TAG, "==>httpGetReq-------url:" + url );
		httpResponseResult = "";
		int result = -1;
		HttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpGet httpRequest = new HttpGet( url );
			String access_token = (String) ConfigHelper.getSharePref(context, "setting",
					"access_token_key", ConfigHelper.DATA_STRING);
			httpRequest.setHeader("access_token", access_token);
			httpRequest.setHeader("accept", APPLICATION_JSON);
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			int state = httpResponse.getStatusLine().getStatusCode();
			Log.i( TAG, ">>>>HTTP请求状态码:" + state );
			if ( state == 200 )
			{
				Log.d( TAG, "--this.flag:" + flag );
				if ( "0".equals( flag ) )
				{
					httpResponseResult = EntityUtils.toString( httpResponse.getEntity() );
				}
				result = 0;
			}
			if ( "0".equals( flag ) )
			{
				Log.i( TAG, ">>httpResponseResult(返回值):" + httpResponseResult );
			}
		}
		catch ( ClientProtocolException e )
		{
			e.printStackTrace();
			result = -2;
			Log.d( TAG, "state=" + result );
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
			result = -3;
			Log.d( TAG, "state=" + result );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			result = -4;
			Log.d( TAG, "state=" + result );
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return result;

	}

	public int httpPostWithJSON( String url , String json ) {
		int result = -1;
		HttpClient httpClient = new DefaultHttpClient();
		httpResponseResult = "";
		try
		{
			Log.i( TAG, "------------url:" + url );
			Log.i( TAG, "---------json:" + json );
			Logger.writeLog("debug", "11json******"+json);
			HttpPost httpRequest = new HttpPost( url );
			String access_token = (String) ConfigHelper.getSharePref(context, "setting",
					"access_token_key", ConfigHelper.DATA_STRING);
			// The header is set on the request because a StringEntity built with only a charset
			// carries a text/plain content type; the request header keeps the body labelled as
			// JSON.
			httpRequest.addHeader( "Content-Type", "application/json;charset=UTF-8" );
			httpRequest.setHeader("access_token", access_token);
			httpRequest.setHeader("accept", APPLICATION_JSON);
			URLEncoder.encode( json , "UTF-8" );
			// The JSON text is sent as given, encoded as UTF-8 bytes; a null json throws
			// NullPointerException, which is not caught.
			HttpEntity httpEntity = new StringEntity( json , "UTF-8" );
			httpRequest.setEntity( httpEntity );
			// Same 20000 ms connect and read limits as httpReq.
			httpClient.getParams().setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 20000 );
			httpClient.getParams().setParameter( CoreConnectionPNames.SO_TIMEOUT  , 20000 );
			HttpResponse httpResponse = httpClient.execute( httpRequest );
			int state = httpResponse.getStatusLine().getStatusCode();
			Log.i( TAG, ">>>>HTTP请求状态码:" + state );
			Logger.writeLog("debug", "11>>>>HTTP请求状态码******"+state);
			if ( state == 200 )
			{
				Log.d( TAG, "--this.flag:" + flag );
				if ( "0".equals( flag ) )
				{
					httpResponseResult = EntityUtils.toString( httpResponse.getEntity() );
					Logger.writeLog("debug", "11>>>>httpResponseResul******" +httpResponseResult);
				}
				result = 0;
			}
			if ( "0".equals( flag ) )
			{
				Log.i( TAG, ">>httpResponseResult(返回值):" + httpResponseResult );

			}
		}
		catch ( ClientProtocolException e )
		{
			e.printStackTrace();
			result = -2;
			Log.d( TAG, "state=" + result );
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
			result = -3;
			Log.d( TAG, "state=" + result );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			result = -4;
			Log.d( TAG, "state=" + result );
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	public String getFlag() {
		return flag;
	}
	/**
	 * Set to something other than "0" to skip reading bodies, e.g. when only the success code
	 * matters.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	/**
	 * 获取编码
	 */
	public String getEncode() 
	{
		return encode;
	}
	/**
	 * 设置编码
	 */
	public void setEncode(String encode) 
	{
		this.encode = encode;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}
	/**
	 * @param resultCode the resultCode to set
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	
}
