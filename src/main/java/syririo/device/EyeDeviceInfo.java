/*
 * Holds one camera device's connection settings (name, host, port, credentials, channel counts,
 * alarm flags and cloud id) and resolves the address actually used for connecting. getHost2 picks
 * a path from GlobalUtil flags. In one mode it asks HTTP lookup services for the address of a bare
 * or known-suffix host name. In another it asks FunclibAgent for cloud device information and
 * caches the returned host and port. Otherwise it returns the stored host. getPort2 reads that
 * cached port, so for a device without an explicit port getHost2 must run first. No method here
 * reads the static key-name constants.
 */
package syririo.device;

import android.util.Log;

import com.lorsaza.getEVideoConn;
import com.video.h264.GlobalUtil;

import java.io.IOException;
import java.io.Serializable;

import lib.FunclibAgent;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class EyeDeviceInfo implements Serializable {
	public static final String DEVICEID="deviceid";
    public static final String VERIFICATION="verification";  //验证方式
    public static final String VERSION="version";            //云配版本
	public static String shareFile="sharefile";
	public static String SET_USERNAME="username";
	public static String SET_PASSWORLD="passworld";
	public static String SET_SERVER="server";
	public static String SET_PORT="port";
	public static String SET_DEFALTCHANNEL="default_channel";
	public static String SET_RECORDNAME = "recordname";
	public static String SET_TOTALCOUNT = "totalcount"; 
	public static String SET_RECORDID="record_id";
	
	//多个摄像机的报警
	public static String ALARM_OPEN="alarm_open";
	public static String ALARM_COUNT="alarm_count";
	
	private String mName;
	private String mHost;
	private int mPort;
	private String mUser;
	private String mPassword;
	private byte mDefaultChan;
	private byte mChanTotal;
	private int mAlarmOpen;         //多个摄像机的报警
	private int mAlarmCount;        //多个摄像机的报警
	private String mDeviceID;          //云号
	private int mVeri;                 //密码方式
	private int mVersion;              //版本
	private int zpt;
	/**
	 * tseeHost and tseePort are filled only by the cloud branch of getHost2; tseePort stays 0
	 * until that branch runs.
	 */
	private String tseeHost;
	private  int tseePort = 0;
	/**
	 * Total is a second channel count kept apart from mChanTotal; getChanTotal2 and setChanTotal2
	 * use only this field.
	 */
	private byte Total=0;
	public int popTost=0;//消息盒子数
	/**
	 * Every string field starts as an empty string, except tseeHost, which stays null;
	 * mDefaultChan, zpt and Total keep Java's zero default.
	 */
	public EyeDeviceInfo(String name) {
		assert(name != null);

		mName = new String(name);
		mHost = new String("");
		mPort = 0;
		mUser = new String("");
		mPassword = new String("");
		mChanTotal = 0;
		mAlarmOpen=0;
		mAlarmCount=0;
		
		mDeviceID = new String("");
		mVeri     = 0;
		mVersion  =  0;
	}
	
	public void setZpt(int temp)
	{
		zpt=temp;
	}
	
	public int getZpt()
	{
		return zpt;
	}
	
	public String getName() {
		return mName;
	}

	public String getHost() {
		return mHost;
	}
	 public String getHost2()
	 {
			if(GlobalUtil.ESHIJIE)
			{
				String tsee_url = null;
				String Tsee_Host = null;
				String tsee_url2 = null;
				String tsee_url3 = null;
				int suffixesStart = mHost.indexOf(".");
				int errorConnect = 0;
				boolean isTsee = false;
					if(suffixesStart != -1)
					{
						Tsee_Host = 	mHost.substring(0, suffixesStart);
						String suffixesString = 	mHost.substring(suffixesStart+1);
						if(suffixesString.equals("camdns-one.example"))
						{
							tsee_url = "http://www.camdns-one.example/getip.php?name="+Tsee_Host;
							tsee_url2 = "http://www.camdns-two.example/getip.php?name="+Tsee_Host;
							tsee_url3 = tsee_url;
							
						}else if(suffixesString.equals("camdns-two.example"))
						{
							tsee_url = "http://www.camdns-two.example/getip.php?name="+Tsee_Host;
							tsee_url2 = "http://www.camdns-one.example/getip.php?name="+Tsee_Host;
							tsee_url3 = tsee_url;
						}else
						{
							return mHost;
						}
					}
					else
					{
						// isTsee marks the bare-name case, the only one in which an exception from
						// the primary request is retried in the catch blocks.
						isTsee = true;
						Tsee_Host = mHost;
						tsee_url = "http://www.camdns-one.example/getip.php?name="+Tsee_Host;
						tsee_url3 = tsee_url;
						tsee_url2 = "http://www.camdns-two.example/getip.php?name="+Tsee_Host;
					}
	           String temp = null;
				Log.e("","域名头:"+Tsee_Host);
				HttpGet httpRquest = null;  //备用地址
				HttpGet httpRquest3 = null;  //首选地址
				try {
					// Built inside the try, so a name that is not valid in a URL ends in the
					// IllegalArgumentException handler.
					httpRquest = new HttpGet(tsee_url2);
					httpRquest3 = new HttpGet(tsee_url3);
			        HttpParams httpParameters = new BasicHttpParams();
			        int timeoutConnection = 20000;
			        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			        int timeoutSocket = 20000;
			        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			        HttpClient httpclient = new DefaultHttpClient(httpParameters);               
			        
		        	// The primary request goes first; on a non-200 status the fallback is sent
		        	// from inside the same try.
		        	HttpResponse httpResponse = httpclient.execute(httpRquest3);
		        	if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  //返回200
		        	{
		        		temp = EntityUtils.toString(httpResponse.getEntity());
		        		Log.e("","http response succ:"+temp);
		        	} 
		        	else 
		        	{
		        		// Set before the fallback is sent, so an exception thrown by the fallback
		        		// is not retried a second time by the handlers below.
		        		errorConnect =1 ;
		        		EntityUtils.consume(httpResponse.getEntity());  // release the connection before asking again
		        		  HttpResponse httpResponse2 = httpclient.execute(httpRquest);
		        		  if(httpResponse2.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  //返回200
		        		  {
		        		     temp = EntityUtils.toString(httpResponse2.getEntity());
		        		     Log.e("","http response succ:"+temp);
		        		  }else
		        		  {
		        			  // Both services answering non-200 leaves the stored host as the
		        			  // result.
		        			  return mHost;
		        		  }

		        	}
	 	        
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
			        if(!isTsee||(errorConnect != 0))  //首选地址以外出错，不再重试
			        	return mHost;
					 // Builds a fresh client with the same 20-second timeouts and sends the
					 // fallback request; any exception or non-200 status returns the stored host.
					 try{  
		        	      HttpParams httpParameters = new BasicHttpParams();
					      int timeoutConnection = 20000;
					      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					      int timeoutSocket = 20000;
					      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					      HttpClient httpclient = new DefaultHttpClient(httpParameters);
					      HttpResponse httpResponse3 = httpclient.execute(httpRquest);
					     if(httpResponse3.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  //返回200
			        	   {
			        		  temp = EntityUtils.toString(httpResponse3.getEntity());
			        		  Log.e("","http response succ:"+temp);
			        	   } else 
			        	   {
			        		  return mHost;
			        	   }
					   } catch(Exception e2)
					    {
						   return mHost;//返回原域名
					    }
				} catch (ClientProtocolException e) {
					if(!isTsee||(errorConnect != 0))  //首选地址以外出错，不再重试
						return mHost;
					 try{  
		        	      HttpParams httpParameters = new BasicHttpParams();
					      int timeoutConnection = 20000;
					      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					      int timeoutSocket = 20000;
					      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					      HttpClient httpclient = new DefaultHttpClient(httpParameters);
					      HttpResponse httpResponse3 = httpclient.execute(httpRquest);
					     if(httpResponse3.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  //返回200
			        	   {
			        		  temp = EntityUtils.toString(httpResponse3.getEntity());
			        		  Log.e("","http response succ:"+temp);
			        	   } else 
			        	   {
			        		  return mHost;
			        	   }
					   } catch(Exception e2)
					    {
						   return mHost;//返回原域名
					    }
					
				} catch (IOException e) {
					if(!isTsee||(errorConnect != 0))  //首选地址以外出错，不再重试
						return mHost;
					 try{  
		        	      HttpParams httpParameters = new BasicHttpParams();
					      int timeoutConnection = 20000;
					      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					      int timeoutSocket = 20000;
					      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
					      HttpClient httpclient = new DefaultHttpClient(httpParameters);
					      HttpResponse httpResponse3 = httpclient.execute(httpRquest);
					     if(httpResponse3.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  //返回200
			        	   {
			        		  temp = EntityUtils.toString(httpResponse3.getEntity());
			        		  Log.e("","http response succ:"+temp);
			        	   } else 
			        	   {
			        		  return mHost;
			        	   }
					   } catch(Exception e2)
					    {
						   return mHost;//返回原域名
					    }
				} 
				// Only the body of a 200 response reaches this line; carriage returns are removed,
				// but newlines and spaces are kept.
				temp = temp.replace("\r", "");
			    return temp;	
			}
			else if(GlobalUtil.TSEE)
			{
				// A device with an explicit port is reached by its stored host directly, and the
				// cloud query is skipped.
				if(mPort>0){
					return mHost;
				}
				getEVideoConn conn = new getEVideoConn();
				
				String strUrl = mHost;
				// A 1024-byte buffer and its length are passed to the native call. new
				// String(outBuf) converts the whole array, so any unused zero bytes after the
				// reply become trailing characters of webReturn.
				byte[] outBuf = new byte[1024];
				int outbuflen = 1024;
				FunclibAgent funcliblib = new FunclibAgent();
				funcliblib.GetCloudDevInfo(strUrl, outBuf, outbuflen);
				
				String webReturn = new String(outBuf);
				// Parse errors are only printed. getEVideoInfo is still read, and a null result
				// resets the cached host to an empty string and the port to 0.
				try {
					conn.getDeviceList(webReturn);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String[] eInfo = conn.getEVideoInfo();
				if(eInfo != null){
					tseeHost = eInfo[4];
					// Integer.valueOf throws NumberFormatException if this field is not a decimal
					// integer, and getHost2 does not catch it.
					tseePort = Integer.valueOf(eInfo[7]);
				}else {
					tseeHost = "";
					tseePort = 0;
				}
				return tseeHost;
			}else
			  return mHost;
	 }
	 
	 /**
	  * Returns the explicit port when it is positive; otherwise the port cached by the last cloud
	  * lookup in getHost2, or 0 if no lookup ran or it found nothing.
	  */
	 public int getPort2()
	 {
		 if(mPort>0){
				return mPort;
		}else
			return tseePort;
	 }
	 
	/**
	 * A non-null value is copied and null is stored as given; with a null host, getHost2's indexOf
	 * call throws NullPointerException in the lookup mode.
	 */
	public void setHost(String val) {
		if (val != null)
			mHost = new String(val);
		else
			mHost = null;
	}
	
	public int getPort() {
		return mPort;
	}

	public void setPort(int val) {
		mPort = val;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String val) {
		if (val != null)
			mUser = new String(val);
		else
			mUser = null;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String val) {
		if (val != null)
			mPassword = new String(val);
		else
			mPassword = null;
	}

	public byte getChanDefault() {
		return mDefaultChan;
	}

	public void setChanDefault(byte chanDefault) {
		this.mDefaultChan = chanDefault;
	}

	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte chanTotal) {
		this.mChanTotal = chanTotal;
	}
	
	public byte getChanTotal2()
	{
		return Total;
	}
	
	public void setChanTotal2(byte chanTotal2){
		Total = chanTotal2;
	}
	
	//多个摄像机的报警
	public  int getAlarmOpen(){
		return mAlarmOpen;
	}
	
	public void setAlarmOpen(int val){
		 mAlarmOpen=val;
	}

	public  int getAlarmCount(){
		return mAlarmCount;
	}
	
	public void setAlarmCount(int val){
		mAlarmCount=val;
	}
	
	/**
	 * Returns mDeviceID, the cloud id, which starts empty and becomes null only through
	 * setDeviceInfo(null).
	 */
	public String getDeviceInfo(){
		return mDeviceID;
	}
	
	public void setDeviceInfo(String val) {
		if (val != null)
			mDeviceID = new String(val);
		else
			mDeviceID = null;
	}
	
	public void setVeri(int val) {
			 mVeri = val;
		
	}
	
	public int getVeri() {
		return mVeri;
	}
	
	/**
	 * mVeri and mVersion are stored exactly as given, with no range check.
	 */
	public void setVersion(int val) {
		mVersion = val;
	
	}
	
	public int getVersion() {
		return mVersion;
	}
}
