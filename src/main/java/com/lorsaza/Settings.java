package com.lorsaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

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

public class Settings extends Activity implements OnTouchListener{
	/**
	 * Name of the preferences file opened in onCreate; the SET_ keys below are the keys written
	 * into it.
	 */
	public static String shareFile = "sharefile";
	public SharedPreferences	settings;
	public static String SET_USERNAME = "username";
	public static String SET_PASSWORLD = "passworld";
	public static String SET_SERVER = "server";
	public static String SET_PORT = "port";
	public static String SET_DEFALTCHANNEL = "default_channel";
	public static String SET_RECORDNAME = "recordname";
	public static String SET_TOTALCOUNT = "totalcount";
	public static String SET_RECORDID = "record_id";
	public static String ALARM_OPEN = "alarm_open";
	public static String ALARM_COUNT = "alarm_count";
	public final static String DEVICEID = "deviceid";
	public final static String VERSION = "version";
	public final static String VERIFICATION = "verification";
	/**
	 * Name of the record being edited, from the "current" extra; null when a new record is being
	 * added.
	 */
	String current1 = null;
	/**
	 * Caller code from the "comefrom" extra; it picks the title, which layout rows are shown,
	 * whether saving renames or creates, and where Back returns to.
	 */
	int comefrom = 0;
	RadioButton NORButton;
	RadioButton ZTPButton;
	private EditText usernameEdit;
	private EditText passworldEdit;
	private EditText serverEdit;
	private EditText portEdit;
  	private Button playButton;
	private EditText	recordEdit;
	private Button check;
    /**
     * Copied from the "gengxin" extra (true by default); when true the fields are filled from
     * preferences and the back key compares the fields against them.
     */
    public boolean gengxin = true;
	private Spinner channelSpinner;
	/**
	 * Channel count used when saving; 0 means automatic, so saveInfo probes the device for the
	 * real count before storing the record.
	 */
	private int totle = 0;
	private ProgressDialog zoomProgressDialog1 = null;
	/**
	 * True while a channel probe is running; the probe's read loop and the timer both stop once it
	 * is false.
	 */
	private boolean getChannel = false;
	private boolean isload = false;
    TextView jilumi_Text;
    TextView port_Text;
    TextView channel_Text;
    TextView ip_text;
    /**
     * Ticks of the one-second probe timer; at 30 the timer posts message 4.
     */
    private int getChannelTime = 0;
    private int getChannelTime2 = 0;
    /**
     * Text "company|device|name" built from the device-info reply and written into the record by
     * setValuesToDeviceInfo; empty when no probe ran.
     */
    private String deviceInfo = "";
    /**
     * Protocol generation used for the login packet: 1 (newVersion) or 0 selects the new packers,
     * 2 (oldVersion) the old ones.
     */
    private int Version = 1;
    private int newVersion = 1;
    private int oldVersion = 2;
    /**
     * Mode switch: 1 for the normal host-and-port form, 0 for the ZPT form; onCreate sets it from
     * the stored record's port, and the radio buttons change it.
     */
    long zpt = 1;

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity and lets
	 * the probe thread and timer hand results to the UI. Message 0 opens the menu, 2 reports an
	 * automatic failure, 3 completes a save after a successful probe, 4 ends or retries a probe,
	 * and any other code validates the server and port fields.
	 */
	Handler handler = new Handler() {   
	        @Override   
	        public void handleMessage(Message msg) {   
	            super.handleMessage(msg);
	            if (msg.what == 0) {
	            	android.util.Log.e("", "openOptionsMenu");
	            	openOptionsMenu();
	            }else if(msg.what == 2){
	            	if (zoomProgressDialog1 != null){
    	    			zoomProgressDialog1.dismiss();
    	    		}
	            	// Clearing isSocket stops the while loop in OnReceiveDataPackage, so no
	            	// further buffered packets are parsed.
	            	isSocket = false;
					Toast.makeText(Settings.this, R.string.autoFail, Toast.LENGTH_SHORT).show();
	            }else if(msg.what == 3){
	            	// SendUserPass clears getChannelSucc at each login, so only the first 3 of a
	            	// probe is acted on and later repeats are ignored.
	            	if(getChannelSucc == false){
	            		getChannelSucc = true;
	            		closeSocket();
	            		if (getChannel) {
			    	    		if (zoomProgressDialog1 != null){
			    	    			zoomProgressDialog1.dismiss();
			    	    		}
			    	    		getChannel = false;
			    	    		// For Arabic the count is placed before the text; for example with
			    	    		// totle 8 the toast reads "8:" plus the message instead of the
			    	    		// message plus ":8".
			    	    		String Language = Locale.getDefault().getLanguage();
				    			if(Language.equals("ar")){
				    				String text = totle+":"+getResources().getText(R.string.zidongchenggong);
									Toast.makeText(Settings.this, text, Toast.LENGTH_SHORT).show();
				    			}else{
				    				String text = getResources().getText(R.string.zidongchenggong)+":"+totle; 
									Toast.makeText(Settings.this, text, Toast.LENGTH_SHORT).show();
				    			}
								// Maps the probed count to the spinner entry built in InitViews:
								// 1, 4, 8, 16, 24 and 32 go to positions 1 to 6; any other count,
								// such as 12, also selects position 6, the "32CHs" entry.
								if (totle == 1) {
									channelSpinner.setSelection(1);
								}else if(totle == 4){
									channelSpinner.setSelection(2);
								}else if(totle == 8){
									channelSpinner.setSelection(3);
								}else if (totle == 16) {
									channelSpinner.setSelection(4);
								}else if (totle == 24) {
									channelSpinner.setSelection(5);
								}else if (totle == 32) {
									channelSpinner.setSelection(6);
								}else {
									channelSpinner.setSelection(6);
								}
								
								// Repeats the save that saveInfo abandoned to run the probe, now
								// with totle filled in: editing keeps or renames the record,
								// adding creates it.
								String record = recordEdit.getText().toString();
								if (comefrom == GlobalUtil.fromInfo) {
			        	        	if(record.equals(current1)){		                	   
					        	       updateDeviceInfo(record);				                   
		        	   		       }else{		        	   			
		        	   			    	// The record is being renamed: the new name must be free,
		        	   			    	// then the old entry is removed and a new one created
		        	   			    	// under the new name with the form values.
		        	   			    	EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		                				assert deviceMgr.isLoaded();
		                				EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
		                				if(info != null) {
		                				    Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();		    
		                				    return;   
		                				}
		                				deviceMgr.removeDeviceInfo(current1);
		                				info = deviceMgr.createDeviceInfo(record);
		                				setValuesToDeviceInfo(info);
		                				deviceMgr.saveStore(record);
		        	   		       }	
					                if (!record.equals(current1)) {
			           				    // Moves the per-record image and video folders to the new
			           				    // name so stored captures stay with the renamed record.
			           				    File ImageFile = new File("/sdcard/ImageSave/"+current1+"/");
			           				    File VideoFile = new File("/sdcard/VideoSave/"+current1+"/");
			           				    if (ImageFile.exists()) {
			           				    	File newImageFile = new File("/sdcard/ImageSave/"+record+"/");
			           				    	ImageFile.renameTo(newImageFile);
			           				    }
			           				    if (VideoFile.exists()) {
			           				    	File newVideoFile = new File("/sdcard/VideoSave/"+record+"/");
			           				    	VideoFile.renameTo(newVideoFile);
			           				    }
			           				  }					                
					                Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
		    			            // Result code 1 with the new name in "current";
		    			            // GlobalUtil.infoRecode is set too, so the info screen can
		    			            // pick up the renamed record.
		    			            Intent intent = new Intent(Settings.this, MainTab2.class);
		    			            GlobalUtil.infoRecode = record;
		    			            intent.putExtra("current", record);
		    			            setResult(1,intent);
		    			            finish();
		    			            return;
								}else{
									// Adding a new record: an existing record of the same name is
									// refused, otherwise it is created, its name kept in
									// preferences as the last saved record, and the screen closes
									// with result 1.
									EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			                		assert deviceMgr.isLoaded();
			                		EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
			                		if(info != null){
			                			Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
			                		}else{
			                			android.util.Log.e("", "set record list");
			                		    int myport=100;
			                		    if(portEdit.getText().toString().length() != 0){
			                		    	try{
			                		    		myport = Integer.parseInt(portEdit.getText().toString());
			                		    	}catch(Exception ex){
			                		    		
			                		    	}
			                		    }		         			    
			                		    EyeDeviceInfo info1 = deviceMgr.createDeviceInfo(record);
			                		    setValuesToDeviceInfo(info1);
			                		    deviceMgr.saveStore(record);
			                		    SharedPreferences.Editor editor = settings.edit();
			    	        		    editor.putString(Settings.SET_RECORDNAME, record);
			    	        		    editor.commit();
			        		        	int deviceCount = deviceMgr.size();
			        	                SetRecordList(deviceCount - 1);		        	                     
			        	                Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
			        				    Intent intent = new Intent(Settings.this, ListActivity.class);
			        	                setResult(1,intent);
			        	                finish();
			                		}
								}			    			         
						}
	            		closeSocket();
	            	}
	            }else if(msg.what == 4){
	            	// A 4 that arrives after success only comes from the probe's thread ending on
	            	// the closed socket, so nothing is reported. One after the socket was closed
	            	// reports failure. Otherwise a pending version downgrade (reGetChannel) starts
	            	// one more probe with the old protocol.
	            	if (getChannelSucc || socket == null) {		    		
		    			zoomProgressDialog1.dismiss();
		    			if (!getChannelSucc)
			    		Toast.makeText(Settings.this, R.string.zidongshibai, Toast.LENGTH_SHORT).show();
					}else{
						if (reGetChannel) {
							reGetChannel = false;
							JudChannel();
						}else{
							if (getChannel) {
								if (zoomProgressDialog1 != null){
									zoomProgressDialog1.dismiss();
								}
								getChannel = false;
								closeSocket();
							}
						}
							    		
					}
	            }else{
	            	// Every code other than 0, 2, 3 and 4 lands here; only 1 also calls
	            	// onChangeAutoStart. Parsing is re-enabled and the channel count reset to
	            	// automatic before the fields are checked.
	            	if(msg.what == 1){
	            		onChangeAutoStart();
	            	}
	            	isSocket = true;
	            	totle = 0;
	            	if(serverEdit.getText().toString().length() == 0){
	            		Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
	            	}else if(portEdit.getText().toString().length() == 0){
	            		Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
	            	}else if(portEdit.getText().toString().length()>0 && Integer.parseInt(portEdit.getText().toString())> 65535){
	            		Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
	            	}
	            }
	    			}			
	  }; 
   
   	public Settings() {
	}
    
    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being
     *            shut down then this Bundle contains the data it most recently
     *            supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *            is null.</b>
     */
  protected void onCreate(Bundle savedInstanceState) {
      // The window is made full screen with no title; requestWindowFeature has to run before
      // setContentView.
      super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      setContentView(R.layout.settings);  
      getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // getSharedPreferences with the shared file name; the same file is read back by
      // UpdateRecord, SetDefaultValue, hasModify and onKeyDown.
      settings = getSharedPreferences(shareFile, Context.MODE_APPEND);   
      comefrom = getIntent().getIntExtra("comefrom", 0);
      current1 = getIntent().getStringExtra("current");
      // For an existing record the stored port sets the mode: a record saved in ZPT mode holds
      // port 0, so zpt becomes 0 and the ZPT layout is used.
      if (current1 != null) {
    	  EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
          assert deviceMgr.isLoaded();
          EyeDeviceInfo info = deviceMgr.getDeviceInfo(current1);
          zpt = info.getPort();
      }
      TextView text1 = (TextView)findViewById(R.id.textView1);
      if (comefrom == GlobalUtil.fromInfo) {
    	  text1.setText(R.string.bianji);
      }else {
    	  text1.setText(R.string.add);
	}
      InitViews();
      // With GlobalUtil.OLDVERSION the first login already uses the old packet format instead of
      // waiting for a version reply to downgrade.
      if(GlobalUtil.OLDVERSION) Version = oldVersion;
}
  
  /**
   * Closes the screen without saving. Callers from the list screens and code 3 get result 1; the
   * info screen gets result 1 with the last saved record name from preferences; any other caller
   * is replaced by padUiActivity. Always returns true, which onKeyDown passes on as handled.
   */
  private boolean Back(){
      if(comefrom == GlobalUtil.fromLoad || comefrom == GlobalUtil.frompad){
      	Intent intent = new Intent(Settings.this, ListActivity.class);
          setResult(1,intent);
          finish();
      }else if(comefrom == 3){
      	Intent intent = new Intent(Settings.this, ListActivity.class);
          setResult(1,intent);
          finish();
      }else if(comefrom == GlobalUtil.fromInfo){
    	  Intent intent = new Intent(Settings.this, MainTab2.class);
          String record = settings.getString(SET_RECORDNAME, "");
          intent.putExtra("current", record);
          setResult(1,intent);
          finish();
      }else{
      	Intent intent = new Intent(Settings.this, padUiActivity.class);
      	startActivity(intent);
          finish();
      }						
      return true;
}
  
  /**
   * Writes the form into preferences and returns result 2 with the record name to the caller.
   */
  private void Saveing() {       
	    RestoreValue();
        String record = recordEdit.getText().toString();
        Intent intent = new Intent(Settings.this, ListActivity.class);
        intent.putExtra("current", record);
        setResult(2,intent);
        finish();
    }              
  /**
   * Returns result 2 with autoString, the name used by the automatic path, without touching
   * preferences.
   */
  private void Saveingauto() {       
      Intent intent = new Intent(Settings.this, ListActivity.class);
      intent.putExtra("current", autoString);
      setResult(2,intent);
      finish();
  }
  
  private void SetDefaultValue(int m_iCurChannelIndex) {	        
        // The form is filled only when "gengxin" is true; preferences hold the record's values at
        // this point because UpdateRecord copies them in first.
        gengxin  = getIntent().getBooleanExtra("gengxin", true);
        if(gengxin){
	        usernameEdit.setText(settings.getString(SET_USERNAME, ""));
	        passworldEdit.setText(settings.getString(SET_PASSWORLD, ""));
	        serverEdit.setText(settings.getString(SET_SERVER, ""));
	        int myport =	settings.getInt(SET_PORT, 0);
	        portEdit.setText(Integer.toString(myport));
	        // Stored counts 1, 4, 8, 16, 24 and 32 select spinner positions 1 to 6; anything else,
	        // such as 0, selects position 0, the automatic entry.
	        totle = settings.getInt(SET_TOTALCOUNT, 0);
			if (totle == 1) {
				channelSpinner.setSelection(1);
			}else if(totle == 4){
				channelSpinner.setSelection(2);
			}else if(totle == 8){
				channelSpinner.setSelection(3);
			}else if (totle == 16) {
				channelSpinner.setSelection(4);
			}else if (totle == 24) {
				channelSpinner.setSelection(5);
			}else if (totle == 32) {
				channelSpinner.setSelection(6);
			}else {
				channelSpinner.setSelection(0);
			}
        }
  }
  							
  private void InitViews() {	  
	    NORButton = (RadioButton)findViewById(R.id.nor_radioButton);
	    ZTPButton = (RadioButton)findViewById(R.id.ztp_radioButton);
	    usernameEdit = (EditText) findViewById(R.id.set_username);
	    passworldEdit = (EditText) findViewById(R.id.set_passworld);
	    serverEdit = (EditText) findViewById(R.id.set_server);
	    portEdit = (EditText) findViewById(R.id.set_port);
	    portEdit.addTextChangedListener(portTextWatcher);
	    jilumi_Text = (TextView)findViewById(R.id.jiluming);
	    port_Text = (TextView)findViewById(R.id.port);
	    channel_Text = (TextView)findViewById(R.id.channel);
	    ip_text = (TextView)findViewById(R.id.ip);
	    recordEdit = (EditText)findViewById(R.id.record_name);
		channelSpinner = (Spinner) findViewById(R.id.set_chanCount);		           
	    // Editing hides the mode choice. With zpt 0, a new record shows all fields and an
	    // existing one is laid out for ZPT.
	    if (comefrom == GlobalUtil.fromInfo) {
	    	RelativeLayout zpt = (RelativeLayout)findViewById(R.id.mode_userZPTserver);
	    	zpt.setVisibility(View.GONE);
		}
	    // A new record in the info-screen case with zpt 0 shows the name, port and channel rows;
	    // an existing ZPT record hides port and channel and relabels the server field.
	    if (zpt == 0 && current1 == null&&comefrom ==GlobalUtil.fromInfo) {
	    	RelativeLayout jilumintu = (RelativeLayout)findViewById(R.id.jiluming_layout);
	    	jilumintu.setVisibility(View.VISIBLE);
	    	RelativeLayout port = (RelativeLayout)findViewById(R.id.port_layout);
	    	port.setVisibility(View.VISIBLE);
	    	RelativeLayout channel = (RelativeLayout)findViewById(R.id.channel_layout);
	    	channel.setVisibility(View.VISIBLE);	
		}else if(current1 != null && comefrom == GlobalUtil.fromInfo && zpt == 0){
			RelativeLayout port = (RelativeLayout)findViewById(R.id.port_layout);
	    	port.setVisibility(View.GONE);
	    	RelativeLayout channel = (RelativeLayout)findViewById(R.id.channel_layout);
	    	channel.setVisibility(View.GONE);		    	
	    	ip_text.setText(R.string.ZPT_Server);
	    	serverEdit.setHint(R.string.ZPT_Server);
	    	RelativeLayout paw_layout = (RelativeLayout)findViewById(R.id.passlayout);
	    	paw_layout.setBackgroundResource(R.drawable.blog_bg_list_below);
		}
	    // Switching to normal mode shows the port, channel, password and name rows again and
	    // restores the normal server label; zpt 1 makes saveInfo require a port and allows the
	    // probe.
	    NORButton.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		RelativeLayout port = (RelativeLayout)findViewById(R.id.port_layout);
		    	port.setVisibility(View.VISIBLE);
		    	RelativeLayout channel = (RelativeLayout)findViewById(R.id.channel_layout);
		    	channel.setVisibility(View.VISIBLE);
		    	RelativeLayout paw_layout = (RelativeLayout)findViewById(R.id.passlayout);
		    	paw_layout.setBackgroundResource(R.drawable.blog_list_mid);
		    	paw_layout.setVisibility(View.VISIBLE);
		    	RelativeLayout iplayout = (RelativeLayout)findViewById(R.id.iplayout);	    	
		    	iplayout.setBackgroundResource(R.drawable.blog_list_mid);
				serverEdit.setHint(R.string.IDS_Server);
		    	RelativeLayout jilumintu = (RelativeLayout)findViewById(R.id.jiluming_layout);
		    	jilumintu.setVisibility(View.VISIBLE);
		    	ip_text.setText(R.string.IDS_Server);
		    	zpt = 1;
	     }
	  });
	  // Switching to ZPT mode hides port and channel; saveInfo then stores port 0 and one channel
	  // for a new record.
	  ZTPButton.setOnClickListener(new OnClickListener() {
  	   public void onClick(View v) {
  		   RelativeLayout port = (RelativeLayout)findViewById(R.id.port_layout);
	    	port.setVisibility(View.GONE);
	    	RelativeLayout channel = (RelativeLayout)findViewById(R.id.channel_layout);
	    	channel.setVisibility(View.GONE);
	    		    	
	    	ip_text.setText(R.string.ZPT_Server);
	    	serverEdit.setHint(R.string.ZPT_Server);
	    	RelativeLayout paw_layout = (RelativeLayout)findViewById(R.id.passlayout);
	    	paw_layout.setBackgroundResource(R.drawable.blog_bg_list_below);
	    	zpt = 0;
    }
	});
		// Position 0 is the automatic entry and positions 1 to 6 stand for 1, 4, 8, 16, 24 and 32
		// channels; ChannelItemSelectedListener and the handler use the same mapping.
		String items[] = new String[7];
		for (int i = 0; i < 7; i++) {
			if (i== 0) {
				items[i] = getResources().getText(R.string.zidong).toString(); 
			}else if(i== 1) {
				items[i] = "1CHs";
			}else if(i == 2){
				items[i] = "4CHs";
			}else if(i == 3){
				items[i] = "8CHs";
			}else if (i == 4) {
				items[i] = "16CHs";						
			}else if (i == 5) {
				items[i] = "24CHs";						
			}else if (i == 6) {
				items[i] = "32CHs";						
			}
		}
	    ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
	    channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		channelSpinner.setAdapter(channelAdapter);
		channelSpinner.setSelection(0);
		// With GlobalUtil.TSEE the spinner starts at one channel instead of automatic, so saving
		// skips the probe unless the user picks automatic.
		if (GlobalUtil.TSEE) {
			channelSpinner.setSelection(1);
		}
		channelSpinner.setOnItemSelectedListener(new ChannelItemSelectedListener());		
        recordEdit = (EditText) findViewById(R.id.record_name);
        usernameEdit.setSingleLine();
        passworldEdit.setSingleLine(); 
        serverEdit.setSingleLine(); 
        portEdit.setSingleLine(); 
        recordEdit.setSingleLine();
        passworldEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        playButton = (Button) findViewById(R.id.play_dele);
        playButton.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	String record = recordEdit.getText().toString();
	            	// The name is checked one character at a time against this string, so a space
	            	// and a dot anywhere are refused too; saveInfo's list has no dot and only
	            	// refuses one at either end.
	            	String forbidden = "\" \\ / : * ? < > | .";
	    			String second1;
                   for(int in=0; in<record.length(); in++){
			        second1 = record.substring(in, in+1);
			        if(forbidden.indexOf(second1)>=0){
			        	Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
                        return ;
		            }
	  	            }	
	                if(record.length() == 0){
	                	Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
	                } else if(serverEdit.getText().toString().length() == 0){
	                	Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
		            } else if(portEdit.getText().toString().length() == 0){	
		            	Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
		            }else if(portEdit.getText().toString().length()>0 && Integer.parseInt(portEdit.getText().toString())> 65535){
						Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
					} else {	                	
		                    EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		                    assert deviceMgr.isLoaded();
		                    EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
		                    // An existing record of this name is overwritten; otherwise a new one
		                    // is created with the parsed port, which stays 100 when the text
		                    // cannot be parsed.
		                    if(info != null){
		        			    setValuesToDeviceInfo(info);
		        			    deviceMgr.saveStore(record);
		                   }else{
		        			    int myport=100;
		        			    if(portEdit.getText().toString().length() == 0){
		        				    myport = 100;
		        			    }else{
		        			    	try{
		        			    		myport = Integer.parseInt(portEdit.getText().toString());
		        			    	}catch(Exception ex){
		        			    		
		        			    	}		        				  
		        			    }		         			    
		        			    info = deviceMgr.createDeviceInfo(record);
		        			    setValuesToDeviceInfo(info);
		        		        info.setPort(myport);
		        			    deviceMgr.saveStore(record);		        			    
		        		   }
		                    Saveing();	                                     	                	                      
	           }}});
        // This button is hidden, so saving from the screen goes through the check button and
        // saveInfo.
        playButton.setVisibility(View.GONE);	        	
        check = (Button)findViewById(R.id.save_dele);
        check.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { 
            	saveInfo();
            }});
    // Loads the edited record, or nothing for a new one, into preferences and then into the
    // fields.
    UpdateRecord(current1);
  }
  
  /**
   * Only onTextChanged acts; the other two callbacks only log.
   */
  private TextWatcher portTextWatcher = new TextWatcher(){
  	public void afterTextChanged(Editable s) {
  		Log.d("TAG", "afterTextChanged--------------->");
  	}

  	public void beforeTextChanged(CharSequence s, int start, int count,
  			int after) {
  		Log.d("TAG", "beforeTextChanged--------------->");
  	}

  	public void onTextChanged(CharSequence s, int start, int before, int count) {
  		Log.d("TAG", "onTextChanged--------------->");
  		try {
			String portString = portEdit.getText().toString();
			// A value over 65535 loses its last digit; for example "65536" becomes "6553" with the
			// cursor at the end. Empty or non-numeric text throws in parseInt and is ignored.
			if (Integer.parseInt(portString) > 65535) {
				portEdit.setText(portString.substring(0,  portString.length()-1));
				portEdit.requestFocus();
				portEdit.setSelection(portString.length()-1);
			}
		} catch (Exception e) {
		}
  	}
	  
  };
  
  /**
   * Validates the form and saves, or starts a channel probe and leaves the save to the handler's
   * message 3. Each check shows a toast and stops; the checks run in order: name characters, name
   * empty, dot at either end, server empty, port empty (normal mode), user or password empty,
   * duplicate host, port range, then the edit or add branch.
   */
  private void saveInfo() {
	  String record = recordEdit.getText().toString();
		String forbidden = "\" \\ / : * ? < > | ";
		String second1;
       for(int in=0; in<record.length(); in++){
        second1 = record.substring(in, in+1);
        if(forbidden.indexOf(second1)>=0){
        	Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
            return ;
        }
  }
		if(record.length() == 0){
			Toast.makeText(Settings.this, R.string.IDS_Error_RecordNameNull, Toast.LENGTH_SHORT).show();
		}else if(!(record.toCharArray()[0]+"").equals(".") && !(record.toCharArray()[record.toCharArray().length-1] +"").equals(".")) { 
			
		  if(serverEdit.getText().toString().length() == 0){
		  	// The empty-server message names the ZPT server in ZPT mode and the plain server
		  	// otherwise.
		  	if (zpt !=0) {
		  		Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(Settings.this, R.string.zptnull, Toast.LENGTH_SHORT).show();
			}
		  	
		  }else{
			// A port is needed only in normal mode; ZPT records are stored with port 0.
			if (portEdit.getText().toString().length() == 0&&zpt!=0) {
				Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
			}else if(usernameEdit.getText().toString().length() == 0 || passworldEdit.getText().toString().length() == 0){
				Toast.makeText(Settings.this, R.string.user_null, Toast.LENGTH_SHORT).show();
			}else{
				// When adding in ZPT mode, the same name and host as a stored device counts as a
				// duplicate.
				if (comefrom != GlobalUtil.fromInfo&&zpt==0&&EyeDeviceManager.getInstance().isSameDevice(record, serverEdit.getText().toString())) {
					Toast.makeText(Settings.this, R.string.dmfu, Toast.LENGTH_SHORT).show();
					return;
				}
				if (zpt!=0&&portEdit.getText().toString().length()>0 && Integer.parseInt(portEdit.getText().toString())> 65535) {
					Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
				} else {					
		            if ((comefrom == GlobalUtil.fromInfo)) {
		            	// Editing without renaming: the same server and port as another device is
		            	// refused, then a record with no known channel count is probed first.
		            	if (record.equals(current1)) {
		            		/*判断服务器端口和用户名是否相同*/
                    		if (EyeDeviceManager.getInstance().isSameDevice(record,serverEdit.getText().toString(),Integer.parseInt(portEdit.getText().toString()))
									 ) {
								Toast.makeText(Settings.this, R.string.device_same, Toast.LENGTH_SHORT).show();
								return ;
							}
				        	// With the automatic count in normal mode, the probe is started and
				        	// the method returns; the handler's message 3 performs the update with
				        	// the probed count. In ZPT mode the method returns here as well.
				        	if (totle <= 0 ) {
				        		if (zpt != 0) {
				        			JudChannel();
								}
								return;						 
	        	   		    }else {
	        	   		    	updateDeviceInfo(record);				                   
	        	   		    }
		        	   }else{
		        		    /*判断服务器端口和用户名是否相同*/
                    		 if (EyeDeviceManager.getInstance().isSameDevice(current1,serverEdit.getText().toString(),Integer.parseInt(portEdit.getText().toString()))
									 ) {
								Toast.makeText(Settings.this, R.string.device_same, Toast.LENGTH_SHORT).show();
								return ;
							}
		        	   			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		                		assert deviceMgr.isLoaded();
		                		EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
		                		if(info != null) {
		                		    Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();		    
		                		    return;
		                		   }
		                		if (totle <= 0 ) {
		                			JudChannel();
		                			return;
	                			}
		                		// The old entry is removed before the new one is created, so the
		                		// store keeps a single entry for this device.
		                		deviceMgr.removeDeviceInfo(current1);
		                		 info = deviceMgr.createDeviceInfo(record);
		                		setValuesToDeviceInfo(info);
		                		deviceMgr.saveStore(record);
		        	   		}	
			                // Only a rename moves the image and video folders; saving under the
			                // same name leaves them alone.
			                if (!record.equals(current1)) {
	           				    File ImageFile = new File("/sdcard/ImageSave/"+current1+"/");
	           				    File VideoFile = new File("/sdcard/VideoSave/"+current1+"/");
	           				    if (ImageFile.exists()) {
	           				    	File newImageFile = new File("/sdcard/ImageSave/"+record+"/");
	           				    	ImageFile.renameTo(newImageFile);
	           				    }
	           				    if (VideoFile.exists()) {
	           				    	File newVideoFile = new File("/sdcard/VideoSave/"+record+"/");
	           				    	VideoFile.renameTo(newVideoFile);
	           				    }
	           				  }					                
			                Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
			                GlobalUtil.infoRecode = record;
			                Intent intent = new Intent(Settings.this, MainTab2.class);
			                intent.putExtra("current", record);
			                setResult(1,intent);
			                finish();
		              
		            }else{
		            	 /*判断服务器端口和用户名是否相同*/
                		 if (portEdit.getText().toString().length() != 0&&zpt!=0&&EyeDeviceManager.getInstance().isSameDevice(record,serverEdit.getText().toString(),Integer.valueOf(portEdit.getText().toString()))
								 ) {
							Toast.makeText(Settings.this, R.string.device_same, Toast.LENGTH_SHORT).show();
							return ;
						}
		                     EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		                	 assert deviceMgr.isLoaded();
		                	 EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
		                	 if (info != null) {
				                Toast.makeText(Settings.this, R.string.jilucfu, Toast.LENGTH_SHORT).show();
					      	}else {
					      		
					      		// A new ZPT record with the automatic count is fixed to one
					      		// channel, so no probe runs for it.
					      		if (totle == 0 && zpt == 0&& comefrom != GlobalUtil.fromInfo) {
					      			totle = 1;
								}
					      		
					      		if (totle <= 0) {
					      			JudChannel();
					      		}else{
					                // The stored port is 0 in ZPT mode, which is how onCreate
					                // later recognises a ZPT record; in normal mode "554" is
					                // stored as 554 and text that cannot be parsed as 100.
					                int myport=0;	
					                if(zpt != 0){
					                	android.util.Log.e("", "set record list");
						        			    if(portEdit.getText().toString().length() == 0){
						        				    myport = 100;
						        			    }else{
						        			    	myport = 100;
						        			    	try{
						        			    		myport = Integer.parseInt(portEdit.getText().toString());
						        			    	}catch(Exception ex){
						        			    		
						        			    	}		        				  
						        			    }	
					                	 }
		        			    // setValuesToDeviceInfo fills the record from the form first;
		        			    // setPort then overrides the port with myport, for example 0 in
		        			    // ZPT mode.
		        			    info = deviceMgr.createDeviceInfo(record);
		        			    setValuesToDeviceInfo(info);
		        		        info.setPort(myport);
		        		        if (portEdit.getText().toString().length() == 0) {
									info.setChanTotal((byte)1);
								}
		        			    deviceMgr.saveStore(record);
		        			    // The name is kept in preferences as the last saved record, which
		        			    // Back reads when returning to the info screen.
		        			    SharedPreferences.Editor editor = settings.edit();
		        			    editor.putString(Settings.SET_RECORDNAME, record);
		        			    editor.commit();
		        			    int deviceCount = deviceMgr.size();
		    	                SetRecordList(deviceCount - 1);		        	                     
		    	                Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
		    				    Intent intent = new Intent(Settings.this, ListActivity.class);
		    	                setResult(1,intent);
		    	                finish();
					      		}
		                	 }
		            	 }
						}
					}
					 
				  }
		}else{
			Toast.makeText(Settings.this, R.string.jiluerror, Toast.LENGTH_SHORT).show();
		}
  }

  /**
   * Asks before overwriting: OK writes the form into the named record through updateDeviceInfo,
   * the other button only closes the dialog.
   */
  private void ShowDialog(final String record) {
	  new AlertDialog.Builder(Settings.this)
      .setMessage(R.string.IDS_DupRecord)
      .setPositiveButton(R.string.IDS_Btn_OK, 
 			new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog, int which) {     													
  	        	 updateDeviceInfo(record);
  	        	 Toast.makeText(Settings.this, R.string.IDS_SAVE_RECORD, Toast.LENGTH_SHORT).show();
    			}
    			})
     .setNegativeButton(R.string.IDS_Dispos, 
 			new DialogInterface.OnClickListener() {
     			public void onClick(DialogInterface dialog, int which) {     				            	 
    			}
    			})                   			
  .show();		
	}
  
  public void JudChannel()
  {
    		  // Set before the thread starts so the timer does not cancel itself on its first
    		  // tick, which runs immediately.
    		  getChannel = true;
    		  // The progress dialog is created once and shown again on later probes; handler
    		  // messages 2, 3 and 4 dismiss it.
    		  if (zoomProgressDialog1 == null){
	    		  zoomProgressDialog1 = ProgressDialog.show(Settings.this, getText(R.string.wait), getText(R.string.get_channel), true);
	  		  }else{
	  			  zoomProgressDialog1.show();
	  		  }
	  		  new Thread(){  
	              public void run() {
	            	  // Each probe starts with the single-packet login; getChannelrun switches to
	            	  // the four-part packet only after a connection reset.
	            	  newSend = false;
	            	  getChannelrun();
	              }}.start();	              
	  		  // A new Timer per probe; it ticks every second from now and cancels itself when
	  		  // getChannel is cleared or after posting 4 on the 30th tick.
	  		  Timer timer = new Timer(); 
	  		  getChannelTime = 0;
	  		  TimerTask task = new TimerTask() {
		 				public void run() {
		 					if (!getChannel) {
		 						timer.cancel();
		 					}
		 					getChannelTime++;
		    				if (getChannelTime == 30) {
		    					handler.sendEmptyMessage(4);
		    					timer.cancel();
		    				}
		 				}
	  				};
	  				timer.schedule(task, 0, 1000);
  }
  
  public void getChannelrun(){
	  // Runs on the probe thread and reads the server and port fields directly.
	  String host = serverEdit.getText().toString();
	  try {
		// An unresolvable host returns here without posting 4, so only the timer's 4 after 30
		// seconds ends the wait.
		InetAddress.getByName(host);
	} catch (UnknownHostException e1) {
		e1.printStackTrace();
		return;
	}
	  getChannel = true;
	  boolean errHappen = false;
  		isLoginErr = false;
  			// The buffer indices are reset so bytes left from an earlier probe are not parsed with
  			// this reply.
  			try {  		
  					m_DataBufWriteIndex = 0;
	  				m_DataBufReadIndex = 0;
					// A socket left open by an earlier try is closed before it is replaced.
					closeSocket();
					socket=new Socket();
					// Connecting waits up to 20 seconds; after connecting, a read that sees
					// nothing for 10 seconds throws, which lands in the IOException branch below.
					socket.connect(new InetSocketAddress(host, Integer.parseInt(portEdit.getText().toString())),20*1000);  			    				
					socket.setKeepAlive(true);
					socket.setSoTimeout(10*1000); 					
					m_Input = socket.getInputStream();
				    m_Output=socket.getOutputStream();
				    // The login is sent before the first read; the device's login, version and
				    // info replies are parsed as they arrive.
				    SendUserPass();
				    int iGetLength = 0;
					tempBuf = new byte[1448];
					// Stops when getChannel is cleared, at end of stream (read returns -1, then 4
					// is posted), or when the socket is closed and read throws.
					while (getChannel) {
						iGetLength=m_Input.read(tempBuf,0,tempBuf.length);
						System.out.println("iGetLength:"+iGetLength);
						if(iGetLength==-1){
							android.util.Log.e("","data = -1");
							handler.sendEmptyMessage(4);
							break;
						}
						// Parsing runs on this thread; results reach the UI only through the
						// handler messages posted by the TLV handlers.
						OnReceiveDataPackage(tempBuf,iGetLength);
						
					}
					
				
				 } catch (UnknownHostException ex) {
					 ex.printStackTrace();
					 errHappen = true;
					 handler.sendEmptyMessage(4);
				 } catch (IOException ex) {
					 ex.printStackTrace();
					 android.util.Log.e("", "io ex:"+ex.getMessage());
					 // After a version reply below 5.0 only the one 4 below is posted: it starts the
					 // old-protocol probe, which a second 4 would close.
					 errHappen = !reGetChannel;
					 if(ex.getMessage()!=null){
						 if(ex.getMessage().toString().endsWith("Connection reset by peer")){
							 // retry once with the other login packet format
							 newSend = !newSend;
							 if(newSend){
								 getChannelrun();
							 }
						 }
					 }
					 handler.sendEmptyMessage(4);
				 } catch (Exception ex) {
					 errHappen = true;    			    			
					 handler.sendEmptyMessage(4);	
				 }
  			  // Every catch already posted 4, so the handler receives two per failure (the first
  			  // closes the socket, the second reports the failure) and has to tolerate repeats.
  			  if(errHappen){
  			  	handler.sendEmptyMessage(4);
  			  	android.util.Log.e("", "errHappen");
  			  }    	    		  
    }
    /**
     * Each step has its own catch so a failure in one shutdown still lets close run; socket is set
     * to null afterwards, which the handler's message 4 branch checks. Called from both the UI and
     * the probe thread.
     */
    public  void closeSocket(){	
    	if(socket != null){
    		try
            {
                socket.shutdownInput();
            }catch(Exception e)
            {
                
            }
    		try
            {
                socket.shutdownOutput();
            }catch(Exception e)
            {
                
            }
    		try{
    			socket.close();
    			}catch (Exception e){

        	    }  		
    		socket = null;
    } 
  }                    
  
  public void onChangeAutoStart() {
  }
  /**
   * Reads four bytes as a little-endian int, b[0] lowest: the loop takes b[3] first and shifts it
   * up. For example {0x01, 0x02, 0x00, 0x00} gives 0x0201, which is 513. Needs at least four
   * bytes.
   */
  public int bytes2int(byte[] b) {
        
      int mask=0xff;
      int res = 0;
             
      for (int i=0;i<4;i++) {
          res<<=8;
          int temp = b[3-i] & mask;
          res|=temp;
      }
      return res;
  }
  /**
   * Reads two bytes as a little-endian short, b[0] lowest. For example {0x90, 0x1F} gives 0x1F90,
   * 8080; {0x00, 0x90} gives 0x9000, which as a short is -28672, so callers mask it with 0xffff.
   */
  public short bytes2short(byte[] b) {

      short mask=0xff;
      short res = 0;
      
      for (int i=0;i<2;i++) {
          res<<=8;
          short temp = (short) (b[1-i] & mask);
          res|=temp;
      }
      return res;
  }
  /**
   * Packs up to eight bytes into a long. With asc true the last byte is the most significant
   * (little-endian), otherwise the first is (big-endian). For {1, 2}, asc gives 0x0201 = 513 and
   * not asc gives 0x0102 = 258.
   */
  public static final long getLong(byte[] buf, boolean asc) {
      
      if (buf == null) {
          throw new IllegalArgumentException("byte array is null!");
      }
      if (buf.length > 8) {
          throw new IllegalArgumentException("byte array size > 8 !");
      }
      long r = 0;
      if (asc) {
          for (int i = buf.length - 1; i >= 0; i--) {
              r <<= 8;
              r |= (buf[i] & 0x00000000000000ff);
          }
      } else {
          for (int i = 0; i < buf.length; i++) {
              r <<= 8;
              r |= (buf[i] & 0x00000000000000ff);
          }
      }
      return r;
  }
// 组包
  
  private byte[] data_Buf = new byte[307200];
  private final int MAXSIZE = 1024 * 10;
  /**
   * Bytes between the read index and the write index in data_Buf are received but not yet parsed.
   */
  private int	m_DataBufReadIndex = 0;
  private int   m_DataBufWriteIndex = 0;
  /**
   * Size of the packet header, and of each TLV header inside a packet's payload.
   */
  int OWSPACKETSIZE = 8;
  int TVLHEADERSIZE = 4;
  
  /**
   * Appends one read from the socket to data_Buf and parses as many complete packets as are
   * buffered.
   */
  private void OnReceiveDataPackage(byte[] data ,int iLength)
	{
		// compact the unread bytes to the front when the buffer would overflow
		if(m_DataBufWriteIndex+iLength>data_Buf.length)
		{
			// Example: capacity 307200, write at 307000, read at 306900, 1448 new bytes: the 100
			// unread bytes move to the front and writing resumes at 100.
			int iTan = m_DataBufWriteIndex - m_DataBufReadIndex;
			System.arraycopy(data_Buf, m_DataBufReadIndex, data_Buf, 0, iTan);
			
			m_DataBufWriteIndex = 0;		
			m_DataBufReadIndex = 0;		
			m_DataBufWriteIndex += iTan;
			// If the unread bytes plus the new ones still do not fit, everything buffered is
			// dropped and the new read starts at index 0.
			if(m_DataBufWriteIndex+iLength>data_Buf.length)
			{
				m_DataBufWriteIndex = 0;
				m_DataBufReadIndex = 0;
			}
		}
		if(iLength < 0 || iLength > data_Buf.length || iLength > data.length)
		{
			return;
		}
						
		System.arraycopy(data, 0, data_Buf, m_DataBufWriteIndex, iLength);
		m_DataBufWriteIndex += iLength;
	
		// onReceive returns true after each complete packet, so the loop keeps going until the
		// buffer lacks a full packet or message 2 clears isSocket.
		while ((onReceive()==true)&&(isSocket)){
		}
	}   
  /**
   * Reads the login reply at the given offset and only logs whether result is 1; the probe waits
   * for the info reply to decide success.
   */
  private void OnLoginResponse(int iReadBeforeIndex){
	  
		TLV_V_LoginResponse loginRespond = null;
		try {
			loginRespond = TLV_V_LoginResponse.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}

					if(loginRespond.result==1){
				    android.util.Log.e("","Login success");
				    return ;
					  }
				    android.util.Log.e("","Login Fail");
					return ;
			    }  
  
  /**
   * Reads the device-info reply, which carries the channel count and the identity fields used for
   * deviceInfo.
   */
  public void OnDVSInforRequest(int iReadBeforeIndex){
		
	  TLV_V_DVSInfoRequest dvsinfo = null;
		try {
			dvsinfo = TLV_V_DVSInfoRequest.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
			  		
			    // totle is written on the probe thread here and read by the handler when message 3
			    // arrives.
			    totle = dvsinfo.channleNumber;			    
			    
			    String companyId = new String(dvsinfo.companyIdentity);
			    String deviceId = new String(dvsinfo.equipmentIdentity);
			    String deviceName = new String(dvsinfo.equipmentName);
			    if (companyId!=null) {
			    System.out.println("companyId"+companyId);
			    }
			    if (deviceId != null) {
			    	 System.out.println("deviceId"+deviceId);
				}
			    if (deviceName != null) {
			    	System.out.println("deviceName"+deviceName);
				}
			    // The identity fields are fixed-size byte arrays, so each string is cut at its
			    // first NUL character; "ab" followed by zero bytes becomes "ab".
			    int index = companyId.indexOf(0x00);
			    if (index !=-1) {
			    	companyId = companyId.substring(0, index);
			    }
			    index = deviceId.indexOf(0x00);
			    if (index !=-1) {
			    	deviceId = deviceId.substring(0, index);
			    }
			    index = deviceName.indexOf(0x00);
			    if (index !=-1) {
			    	deviceName = deviceName.substring(0, index);
			    }			    
			    deviceInfo = companyId+"|"+deviceId+"|"+deviceName;
			    // A positive count means success (3), which saves the record; a count of 0 posts 4
			    // and the probe ends without saving.
			    if (totle > 0) {
			    	handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(4);
				}
			    android.util.Log.e("", "m_iTotalCount:"+totle);
	    }
  
  
  public boolean change(){
		long ip4 = getIp>>24;
		long ip3 = getIp >> 16 & 0xffL;
		long ip2 = getIp >> 8 & 0xffL;
		long ip1 = getIp  & 0xffL;
		autoIp = String.format("%d.%d.%d.%d", ip1,ip2,ip3,ip4);
		return true;
	}
  String autoString;
  String autoUser;
  String autoPass;
  /**
   * Parses at most one packet from data_Buf. Returns false when the buffer holds no complete
   * packet or parsing must stop, and true after advancing the read index past a whole packet.
   */
  private boolean onReceive(){
	if(m_DataBufReadIndex==m_DataBufWriteIndex)
		{
		return false;
		}
	
	// Fewer than eight buffered bytes cannot hold a header yet, so parsing waits for the next
	// read.
	if ((m_DataBufWriteIndex-m_DataBufReadIndex)<OWSPACKETSIZE)
		{
		return false;
		}
			
	OwspPacketHeader m_head;
		try {
			m_head = OwspPacketHeader.deserialize(data_Buf, m_DataBufReadIndex);
		} catch (IOException e) {
			return false;
		}
		
		// A packet longer than the whole buffer can never fit, so every buffered byte is
		// discarded.
		if (m_head.packet_length - 4 > data_Buf.length - OWSPACKETSIZE)
		{
			m_DataBufReadIndex = m_DataBufWriteIndex;
			return false;
		}
		 
		// The payload is packet_length minus 4 bytes after the 8-byte header; for packet_length 24
		// the packet needs 28 buffered bytes before it is parsed.
		if ((m_DataBufWriteIndex-m_DataBufReadIndex)<OWSPACKETSIZE + m_head.packet_length -4)  // 如果不够一个完整的包，退出
		{
		return false;
		}
		
		// Walks the TLV records in the payload. The read index moves forward record by record and
		// the header's eight bytes are added at the end, so each record's header sits at readIndex
		// + 8.
		int iLeft = m_head.packet_length - 4;
		while (iLeft >  TVLHEADERSIZE)
		{
		TLV_HEADER header;
			try {
					header = TLV_HEADER.deserialize(data_Buf, m_DataBufReadIndex + OWSPACKETSIZE);
				} catch (IOException e) {
					return false;
				}
		// A negative length or one running past the payload skips the rest of the payload and
		// leaves the loop.
		if (header.tlv_len < 0 || header.tlv_len > iLeft - TVLHEADERSIZE)
		{
			m_DataBufReadIndex += iLeft;
			iLeft = 0;
			break;
		}
				
		switch (header.tlv_type)
			{
			// Dispatch by TLV type: 42 goes to the login reply, 70 and 71 to the device-info
			// reply, 39 and 40 to the version reply; any other type is skipped by its length.
			case 42:
			    OnLoginResponse(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE);
		        break;
	        case 70:
	        case 71:
	        	OnDVSInforRequest(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE);
	        	System.out.println("返回通道");
	        	// Returning false without advancing stops the parse loop once the info reply has
	        	// been handled; the probe's result is already posted.
	        	return false;
	        case 39:
	        case 40:
	        	android.util.Log.e("VERSION", "Response");
	        	// A version reply below 5.0 during a new-protocol login switches to the old
	        	// protocol and sets reGetChannel, so the handler's message 4 starts one more
	        	// probe.
	        	if(OnVersionInfoResponse(m_DataBufReadIndex + OWSPACKETSIZE + TVLHEADERSIZE) ==-1){
	        		reGetChannel = true;
	        		Version = oldVersion;
	        	}
	        	break;
			    }
			    // Example: one record with tlv_len 10 in a 14-byte payload: the read index moves
			    // 14, iLeft drops to 0, then 8 more for the header, 22 in total.
			    m_DataBufReadIndex+=TVLHEADERSIZE + header.tlv_len;
				iLeft -= TVLHEADERSIZE + header.tlv_len;
		}
						
	    m_DataBufReadIndex += OWSPACKETSIZE;
	
		return true;
		}
  
// 登陆认证
   byte[]    userID;
   /**
    * Chooses between the single-packet login and the four-part login; getChannelrun flips it after
    * a connection reset.
    */
   boolean  newSend ;
   private void SendUserPass() throws IOException{
	    byte[] data;
	    // Cleared at every login so the handler acts on the next message 3 of this attempt.
	    getChannelSucc = false;
	    // Four packers: Version 1 or 0 uses the new format, anything else (2 after a downgrade or
	    // OLDVERSION) the old one; newSend picks four separate writes over one.
	    if(Version == newVersion || Version == 0){
	    	if(newSend){
				 byte[][] data1 = EyeProtocolPacker.createUserPassPacketNewSend(usernameEdit.getText().toString(), passworldEdit.getText().toString(),
	        			new byte[]{0x01},OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence);
				 m_Output.write(data1[0], 0, data1[0].length);	
				 m_Output.write(data1[1], 0, data1[1].length);
				 m_Output.write(data1[2], 0, data1[2].length);
				 m_Output.write(data1[3], 0, data1[3].length);
				 m_Output.flush();
		    }else{
	        data = EyeProtocolPacker.createUserPassPacket("", usernameEdit.getText().toString(), passworldEdit.getText().toString(),
	        			new byte[]{0x01},OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence);   
	        m_Output.write(data, 0, data.length);
	        m_Output.flush();
		    }
	   }else{
		   if(newSend){
			 byte[][] data1 = EyeProtocolPacker.createUserPassPacketNewSendOld(usernameEdit.getText().toString(), passworldEdit.getText().toString(),
	        			(byte)0x00,OWSP_StreamType.OWSP_STREAM_MAIN, OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence);
			 m_Output.write(data1[0], 0, data1[0].length);	
			 m_Output.write(data1[1], 0, data1[1].length);
			 m_Output.write(data1[2], 0, data1[2].length);
			 m_Output.write(data1[3], 0, data1[3].length);
			 m_Output.flush();
		   }else{
		 data = EyeProtocolPacker.createUserPassPacketOld("", usernameEdit.getText().toString(), passworldEdit.getText().toString(),
        			(byte)0x00, m_sequence);   
		 m_Output.write(data, 0, data.length);
		 m_Output.flush();
			  }
	    	}
	    }    
  /**
   * Set by onReceive when the device is too old for the new protocol; the handler clears it when
   * it starts the old-protocol probe.
   */
  boolean reGetChannel;
  /**
   * Holds 64 as the request code while autoSocket builds its request and the reply code after
   * getauto reads it; getauto accepts only 36.
   */
  int         iMessage;
  /**
   * Address from the relay reply, lowest byte first; change turns it into autoIp.
   */
  long        getIp;
  /**
   * Four bytes placed at offset 44 of each relay request; getauto replaces them with the four
   * bytes from the reply.
   */
  byte[]      ip = new byte[4];	                                   
  int         getport;
  /**
   * Request bytes 48 to 49 and 50 to 55; together with the 4-byte code, 40 bytes of user id and
   * the address they fill the 56-byte request.
   */
  byte[]      mobilePort = new byte[2];
  byte[]      Reserve    = new byte[6];
  /**
   * Port used for each of the three relay servers tried in turn by autoSocket.
   */
  int         DVRSVRPORT= 8888;
  String      DVRSVRURL1="relay-one.example";
  String      DVRSVRURL2="relay-two.example";
  String      DVRSVRURL3="203.0.113.10";
  InputStream  m_Input=null;
  OutputStream m_Output=null;
  InputStream  mReceInput;
  OutputStream mSendOutput;
  /**
   * Exactly 56 bytes; readFully blocks until all of them arrive or the read times out.
   */
  byte[]      recv = new byte[56];
  BigInteger  getIpp;
  /**
   * Receive buffer for the probe, replaced with a new 1448-byte array on each connection.
   */
  public byte[]      tempBuf;
  
  private void SetRecordList(int index) {
	   
  }
  /**
   * Saves the form into preferences before Saveing returns the record name.
   */
  private void RestoreValue() {      
        UpdateSharePreference();
  }
  /**
   * 更新参数保存
   */
  private void UpdateSharePreference()  {
	    // An empty or unparsable port is stored as 100; for example "abc" leaves myport at 100.
	    // The default channel key is written as 0 and the channel count from totle.
	    SharedPreferences.Editor editor = settings.edit();    
	    editor.putString(SET_USERNAME,usernameEdit.getText().toString());
	    editor.putString(SET_PASSWORLD,passworldEdit.getText().toString());
	    editor.putString(SET_SERVER,serverEdit.getText().toString());
	    String server_port = portEdit.getText().toString();
	    int myport=100;
	    if(server_port.length() == 0){
		     myport = 100;
	    }else{
	    	try{
	    		myport = Integer.parseInt(portEdit.getText().toString());
	    	}catch(Exception ex){
	    		
	    	}
		  }
	    editor.putInt(SET_PORT,myport);
	    editor.putInt(SET_DEFALTCHANNEL,0);
	    editor.putInt(SET_TOTALCOUNT,totle);
	    editor.putInt(SET_DEFALTCHANNEL,0);
	    editor.commit();
  }
  
  /**
   * Copies the named record into preferences through setToSettings, then fills the form from
   * preferences; for a new record the name is null and no record is found.
   */
  private void UpdateRecord(String current) {
		    recordEdit.setText(current);
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			assert deviceMgr.isLoaded();
			EyeDeviceInfo info = deviceMgr.getDeviceInfo(current);
			EyeDeviceManager.setToSettings(settings, current);
		    int chanDefault = 0;
		    if(info != null) chanDefault = info.getChanDefault();
		    SetDefaultValue(chanDefault);
  } 
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Item 0 saves through Saveing after checking server and port; item 1 leaves through Back.
      menu.add(0, 0, 0, R.string.IDS_Btn_OK);
      menu.add(0, 1, 1, R.string.IDS_Btn_Quit);
      return true;
   }
 //获取菜单操作项操作   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Stays false, so the selection is always passed on to the superclass as well.
      boolean result = false;
      switch (item.getItemId()) {
         case 0: {
        	 if(serverEdit.getText().toString().length() == 0){
        		Toast.makeText(Settings.this, R.string.servernull, Toast.LENGTH_SHORT).show();
        		return result;
        	 }  else if(portEdit.getText().toString().length() == 0){
              Toast.makeText(Settings.this, R.string.portnull, Toast.LENGTH_SHORT).show();
              return result;
		    } else if(portEdit.getText().toString().length()>0 && Integer.parseInt(portEdit.getText().toString())> 65535){
				Toast.makeText(Settings.this, R.string.portError, Toast.LENGTH_SHORT).show();
				return result;
		    } else {
                    Saveing();                                    
        	 }
        	 break;    
         }
         case 1: {	  			
        	Back();
            break;
         }
      }
      return result || super.onOptionsItemSelected(item);
   }
   
   
   /**
    * 界面响应事件
    */
   @Override 
   public boolean onKeyDown(int keyCode, KeyEvent event){
   	boolean result = false;
   	if (keyCode == KeyEvent.KEYCODE_BACK)
   	{
          // With "gengxin" set, any field differing from preferences counts as a change; without
          // it, any filled field or the automatic count does, so a fresh form with the automatic
          // count always asks.
          if ((gengxin&&(!recordEdit.getText().toString().equals(settings.getString(SET_RECORDNAME, ""))||
        		  !usernameEdit.getText().toString().equals(settings.getString(SET_USERNAME, ""))||
        		  !passworldEdit.getText().toString().equals(settings.getString(SET_PASSWORLD, ""))||
        		  !serverEdit.getText().toString().equals(settings.getString(SET_SERVER, ""))||
        		  !portEdit.getText().toString().equals(Integer.toString(settings.getInt(SET_PORT, 0)))||
        		  totle != settings.getInt(SET_TOTALCOUNT, 0)))||
        		  (!gengxin&&(recordEdit.getText().toString().length()>0||usernameEdit.getText().toString().length()>0||
        		  passworldEdit.getText().toString().length()>0||serverEdit.getText().toString().length()>0||
        		  portEdit.getText().toString().length()>0||(totle == 0)))){
	      	 // OK runs the full saveInfo checks, which may start a probe; Quit leaves without
	      	 // saving through Back.
	      	 AlertDialog.Builder  dialog = new AlertDialog.Builder(Settings.this)
	        .setTitle(R.string.save_info_tips)
	        .setPositiveButton(R.string.IDS_Btn_OK, 
	    			new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        					saveInfo();
	                   }
	        		 })
	                 .setNegativeButton(R.string.IDS_Btn_Quit, 
	    			new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				Back(); 
	        			 }
	        		 }
	       );
	      	 dialog.show();
           }else{
          	 result = Back();
           }
   	}else {
   		result = super.onKeyDown(keyCode, event);
   	}
   	return   result;
   } 
   
   /**
    * Writes n as four little-endian bytes, lowest first; 64 becomes {64, 0, 0, 0}.
    */
   private byte[] toLH(int n) {
       byte[] b = new byte[4];
       b[0] = (byte) (n & 0xff);
       b[1] = (byte) (n >> 8 & 0xff);
       b[2] = (byte) (n >> 16 & 0xff);
       b[3] = (byte) (n >> 24 & 0xff);
       return b;
   }
   
   /**
    * Asks a relay server for an address: sends a 56-byte request and reads a 56-byte reply, which
    * getauto checks. The second and third servers are tried only when the one before threw an
    * IOException. Returns true only when a reply passed getauto.
    */
   public boolean autoSocket(String userid)  {
	   	    boolean bRet = false;
			iMessage = 64;
			
			// The id bytes go at offset 4 of the request, ahead of the address field at offset 44.
			userID =    userid.getBytes();
			// try each relay server in turn
			try {
				Socket socket;
				socket = new Socket(); 
		        socket.connect(new InetSocketAddress(DVRSVRURL1,DVRSVRPORT),10*1000);
			    socket.setKeepAlive(true);
			    socket.setSoTimeout(30*1000);
			    
			    m_Input=socket.getInputStream();
			    m_Output=socket.getOutputStream();
			    
			    // Request layout: bytes 0 to 3 the code, 4 onward the user id, 44 to 47 the
			    // address, 48 to 49 the port, 50 to 55 reserved.
			    byte[]      b = new byte[56];
			    byte[]      temp;
			    
			    temp = toLH(iMessage);
			    System.arraycopy(temp, 0, b, 0, temp.length);
			    temp = userID;
			    System.arraycopy(temp, 0, b, 4, temp.length);
			    temp = ip;
			    System.arraycopy(temp, 0, b, 44, temp.length);
			    temp = mobilePort;
			    System.arraycopy(temp, 0, b, 48, temp.length);
			    temp = Reserve;
			    System.arraycopy(temp, 0, b, 50, temp.length);
			    
			    m_Output.write(b);
				// Blocks until all 56 reply bytes arrive; a short reply ends in an IOException
				// after the 30-second timeout, which moves on to the next server.
				new DataInputStream(m_Input).readFully(recv);
				socket.close();
				
				 if(recv!=null&&recv.length>0) 
				  {
				    bRet = getauto();
				   }   

			} catch (IOException e) {
				e.printStackTrace();
		    
		    // Same exchange with the second server, reached only after the first failed.
		    try {
		    	  	Socket socket;
					socket = new Socket(); 
			        socket.connect(new InetSocketAddress(DVRSVRURL2,DVRSVRPORT),10*1000);
				    socket.setKeepAlive(true);
				    socket.setSoTimeout(30*1000); 
				    m_Input=socket.getInputStream();
				    m_Output=socket.getOutputStream();
				    
				    byte[]      b = new byte[56];
				    byte[]      temp;
				    
				    temp = toLH(iMessage);
				    System.arraycopy(temp, 0, b, 0, temp.length);
				    temp = userID;
				    System.arraycopy(temp, 0, b, 4, temp.length);
				    temp = ip;
				    System.arraycopy(temp, 0, b, 44, temp.length);
				    temp = mobilePort;
				    System.arraycopy(temp, 0, b, 48, temp.length);
				    temp = Reserve;
				    System.arraycopy(temp, 0, b, 50, temp.length);
				    
				    m_Output.write(b);
				    new DataInputStream(m_Input).readFully(recv);    
				    socket.close();
				    if(recv!=null&&recv.length>0){
					 bRet = getauto();
					}   
	       } catch (IOException e1) {
				e1.printStackTrace();
				// Last server; if it fails too, bRet stays false.
				try {
					Socket socket1;
			    	socket1 = new Socket(); 
			        socket1.connect(new InetSocketAddress(DVRSVRURL3,DVRSVRPORT),10*1000);
				    socket1.setKeepAlive(true);
				    socket1.setSoTimeout(30*1000); 
				    m_Input=socket1.getInputStream();
				    m_Output=socket1.getOutputStream();
				    
				    byte[]      b = new byte[56];
				    byte[]      temp;
				    
				    temp = toLH(iMessage);
				    System.arraycopy(temp, 0, b, 0, temp.length);
				    temp = userID;
				    System.arraycopy(temp, 0, b, 4, temp.length);
				    temp = ip;
				    System.arraycopy(temp, 0, b, 44, temp.length);
				    temp = mobilePort;
				    System.arraycopy(temp, 0, b, 48, temp.length);
				    temp = Reserve;
				    System.arraycopy(temp, 0, b, 50, temp.length);
				    
				    m_Output.write(b);
				    new DataInputStream(m_Input).readFully(recv);    
				    socket1.close();
				    if(recv!=null&&recv.length>0){
					 bRet = getauto();
					}   
                     
               } catch (IOException e2) {
					e2.printStackTrace();
				   }
		     }			      
            }
			return bRet;
	        }
  String autoIp;
  /**
   * Gates the packet loop in OnReceiveDataPackage; message 2 clears it and the handler's default
   * branch sets it again.
   */
  boolean isSocket = true;
  /**
   * Accepts a reply only when its first four bytes read as 36; the address comes from bytes 44 to
   * 47 and the port from bytes 48 to 49.
   */
  private boolean getauto(){
	  boolean bRet = false;
	  byte[]    abyte   =   new   byte[4];
	  System.arraycopy(recv, 0, abyte, 0, 4);
	  iMessage = bytes2int(abyte);
	  if(iMessage!=36||recv.length!=56) {
		  return false;
		  }    
			abyte =  new   byte[4];
			System.arraycopy(recv, 44, abyte, 0, 4);
			ip = abyte;
			// asc true, so recv[44] becomes the lowest byte of getIp.
			getIp = getLong(abyte, true);	
			abyte = new   byte[2]; 
		    System.arraycopy(recv, 48, abyte, 0, 2);
		    // A port is unsigned, so the short is read as 0-65535.
		    getport = bytes2short(abyte) & 0xffff;
		    bRet = change();
		return bRet;
	   }                  
	
   /**
    * 清理所有配置
    */
  private void ClearAll() {
	  		// Empties every field; when the store holds records, SetRecordList(-1) is called.
	  		usernameEdit.setText("");
	        passworldEdit.setText("");
	        serverEdit.setText("");
	        portEdit.setText("");	        	         
            recordEdit.setText("");	                       
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            assert deviceMgr.isLoaded();
            int count = deviceMgr.size();
      		if (count <= 0) {
      			ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[0]);
	    	    channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      		} else {
      			SetRecordList(-1);	                      
      		}                                 
} 

   /**
    * True when adding, when the record was renamed, or when any field differs from preferences,
    * which UpdateRecord filled from the stored record; setValuesToDeviceInfo writes nothing when
    * it is false.
    */
   private boolean hasModify(){
	  
	   return comefrom != GlobalUtil.fromInfo
	       || (current1 != null && !current1.equals(recordEdit.getText().toString()))
	       ||  !settings.getString(SET_USERNAME, "").equals(usernameEdit.getText().toString())
	       	|| !settings.getString(SET_PASSWORLD, "").equals(passworldEdit.getText().toString())
	       	|| !settings.getString(SET_SERVER, "").equals(serverEdit.getText().toString())
	       	|| settings.getInt(SET_PORT, 0) != Integer.parseInt(portEdit.getText().toString())
	       	|| settings.getInt(SET_TOTALCOUNT, 0) != totle;
   }
   
   boolean isLoginErr;
   /**
    * Cleared at each login and set by the handler on the first message 3; the message 4 branch
    * reads it to tell a finished probe from a failed one.
    */
   boolean getChannelSucc=false;
   /**
    * The probe connection; written by the probe thread, closed by the handler and by onDestroy.
    */
   Socket socket =null;

   @Override
   public boolean onTouch(View v, MotionEvent event) {
	   // Returning false lets touches continue to the views.
	   return false;
   }
   
	private void setValuesToDeviceInfo(EyeDeviceInfo info) {				
	    	    // Skipped when nothing changed, so an unchanged record keeps its stored values.
	    	    if(info == null || !hasModify()) return;
				String user = usernameEdit.getText().toString();
				String pass = passworldEdit.getText().toString();
				String host = serverEdit.getText().toString();
				// The port is taken from the field only when it is not empty; an existing port
				// stays otherwise.
				if(portEdit.getText().toString().length()!=0){
					int port = Integer.parseInt(portEdit.getText().toString());
	    	        info.setPort(port);
				}
				// The count is kept in one byte; 32 is stored as 32. ZPT mode always stores one
				// channel.
				byte chanTotal = (byte)(0x000000ff & totle);					
				if (zpt ==0) {
					chanTotal = 1;
				}
		        info.setChanTotal(chanTotal);
		        info.setUser(user);
		        info.setPassword(pass);
		        info.setHost(host);
		        // The verification flag, alarm switch and alarm count are reset to 0 on each save;
		        // the version is the one the probe ended with, for example 2 after a downgrade.
		        info.setVeri(0);
		        info.setVersion(Version);
		        info.setAlarmOpen(0);
		        info.setAlarmCount(0);
		        
		        // Empty unless a probe received a device-info reply in this screen.
		        info.setDeviceInfo(deviceInfo);

	}
   
	/**
	 * Copies a stored record into preferences under the same keys UpdateSharePreference writes.
	 */
	private void getValuesFromDeviceInfo(String record, EyeDeviceInfo info) {
		if(info == null) return;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Settings.SET_RECORDNAME, record);
		editor.putString(Settings.SET_USERNAME, info.getUser());
		editor.putString(Settings.SET_PASSWORLD, info.getPassword());
		editor.putString(Settings.SET_SERVER, info.getHost());
		editor.putInt(Settings.SET_PORT, info.getPort());
	    editor.putInt(Settings.SET_DEFALTCHANNEL, info.getChanDefault());          
	    editor.putInt(Settings.SET_TOTALCOUNT, info.getChanTotal());
	    editor.commit();
	}
   
	/**
	 * 更新设备
	 */
	private void updateDeviceInfo(String record) {
           EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
           // Reloads every record from storage before applying the form, so the update lands on
           // the stored copy and is saved back under the same name.
           deviceMgr.loadStoreAll();
           EyeDeviceInfo info = deviceMgr.getDeviceInfo(record);
           setValuesToDeviceInfo(info);
           deviceMgr.saveStore(record);
   	}	      
	/**
	 * Returns -1 when the device reports a version below 5.0 while the new protocol is in use, and
	 * 0 otherwise.
	 */
	public int OnVersionInfoResponse(int iReadBeforeIndex)
	{
		TLV_V_VersionInfoReponse res_info = null;
		try {
			res_info = TLV_V_VersionInfoReponse.deserialize(data_Buf, iReadBeforeIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("versionMajor:", res_info.versionMajor+"");
		Log.e("versionMinor:", res_info.versionMinor+"");
		// devices older than 5.0 need the old protocol
		if(res_info.versionMajor*10+res_info.versionMinor<50){
			// Example: 4.9 gives 49, below 50, so -1 with Version 1; 5.0 gives 50 and returns 0.
			// Once Version is already the old one, 0 is returned.
			if(Version ==newVersion){
				return -1;
			}
		}
		return 0;
	}

    /**
     * Sequence number passed to every login packer.
     */
    private int	     m_sequence	=1;
    
    class ChannelItemSelectedListener implements OnItemSelectedListener {     

	    /**
	     * Position 0 sets totle to 0, the automatic count, which makes saveInfo probe; positions 1
	     * to 6 set 1, 4, 8, 16, 24 or 32.
	     */
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
		   long arg3) {
			if (position == 0) {
				totle = 0;
			}else if (position == 1) {
				totle = 1;
			}else if(position == 2){
				totle = 4;
			}else if(position == 3){
				totle = 8;
			}else if (position == 4) {
				totle = 16;				
			}else if (position == 5) {
				totle = 24;				
			}else if (position == 6) {
				totle = 32;				
			}
			} 
		public void onNothingSelected(AdapterView<?> arg0) {
	    } 
    }
	protected void onDestroy() {
		super.onDestroy();
		if(GlobalUtil.OVSIAlarmConfig){
			ActivityList activityList = new ActivityList();    				    				
			activityList.remove(this);  
		}
		// Closing the socket makes a running probe's read throw, which ends its thread.
		closeSocket();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With GlobalUtil.OVSIAlarmConfig the activity registers with ActivityList on each resume
		// and is removed again in onDestroy.
		if(GlobalUtil.OVSIAlarmConfig){
			ActivityList activityList = new ActivityList();    				    				
			activityList.put(this, 0);  
		}
	}
	
	/**
	 * Resolves a host name through two HTTP lookup URLs when GlobalUtil.ESHIJIE is set, and
	 * returns the host unchanged otherwise or when every lookup fails. Each request waits up to 20
	 * seconds for the connection and for data, so it must not run on the UI thread.
	 */
	public String getHost2(String mHost){
		if(GlobalUtil.ESHIJIE){
		String serUrl[] = new String[2];
		String domain;
		int connectId = 0;
		boolean needAgain = false;
		// The text before the first dot is the name sent to the lookup; the rest picks which of
		// the two lookup URLs is asked first, and any other rest returns the host as given.
		int pos = mHost.indexOf(".");
		if(pos != -1){
			domain = mHost.substring(0,pos);
			String lastString = mHost.substring(pos+1);
			if(lastString.equals("ddns-one.example")){
				serUrl[0] = "http://www.ddns-one.example/getip.php?name="+domain;
				serUrl[1] = "http://www.ddns-two.example/getip.php?name="+domain;
			}else if(lastString.equals("ddns-two.example")){
				serUrl[0] = "http://www.ddns-two.example/getip.php?name="+domain;
				serUrl[1] = "http://www.ddns-one.example/getip.php?name="+domain;				
			}else{
				return mHost;
			}
		}else{
			// A host without a dot is sent whole, and needAgain allows the second URL to be asked
			// after an exception on the first.
			domain = mHost;
			serUrl[0] = "http://www.ddns-one.example/getip.php?name="+domain;
			serUrl[1] = "http://www.ddns-two.example/getip.php?name="+domain;
			needAgain = true;
		}
		android.util.Log.e("", "域名头:"+domain);
		HttpGet getMethod1 = null;
		HttpGet getMethod2 = null;
		String strResult;
		try {
			// Built inside the try, so a name that is not valid in a URL ends in the
			// IllegalArgumentException handler.
			getMethod1 = new HttpGet(serUrl[0]);
			getMethod2 = new HttpGet(serUrl[1]);
			//设置请求参数
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			//取得默认的HttpClient   
            HttpClient httpClient = new DefaultHttpClient(httpParameters);   
            //请求HttpClient,取得HttpRespose  
            HttpResponse httpResponse = httpClient.execute(getMethod1);   
            // A non-200 answer from the first URL moves on to the second; a non-200 from the
            // second returns the host unchanged.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){			    		
    			//取得返回的字符串  
				strResult = EntityUtils.toString(httpResponse.getEntity());
				android.util.Log.e("", "http response succ:"+strResult);	
    		}else{
    			connectId = 1;
    			// The client holds one connection, so the first answer is released before asking again.
    			EntityUtils.consume(httpResponse.getEntity());
    			httpResponse = httpClient.execute(getMethod2);
    			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){			    		
        			//取得返回的字符串  
    				strResult = EntityUtils.toString(httpResponse.getEntity());
    				android.util.Log.e("", "http response succ:"+strResult);	
        		}else{
        			return mHost;
        		}
    		}
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			// After an exception the second URL is tried only when it has not been asked yet and
			// the host had no dot; otherwise the host is returned unchanged.
			if(connectId !=0 || needAgain == false){
				return mHost;
			}
			try{
				//取得默认的HttpClient   
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
	            HttpClient httpClient = new DefaultHttpClient(httpParameters);   
	            //请求HttpClient,取得HttpRespose  
	            HttpResponse httpResponse = httpClient.execute(getMethod2);   
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){			    		
	    			//取得返回的字符串  
					strResult = EntityUtils.toString(httpResponse.getEntity());
					android.util.Log.e("", "http response succ:"+strResult);	
	    		}else{
	    			return mHost;
	    		}
			}catch(Exception ex){
				return mHost;
			}
		}catch (ClientProtocolException e) {
			if(connectId !=0 || needAgain == false){
				return mHost;
			}
			try{
				//取得默认的HttpClient   
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
	            HttpClient httpClient = new DefaultHttpClient(httpParameters);   
	            //请求HttpClient,取得HttpRespose  
	            HttpResponse httpResponse = httpClient.execute(getMethod2);   
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){			    		
	    			//取得返回的字符串  
					strResult = EntityUtils.toString(httpResponse.getEntity());
					android.util.Log.e("", "http response succ:"+strResult);	
	    		}else{
	    			return mHost;
	    		}
			}catch(Exception ex){
				return mHost;
			}
		}catch (IOException e) {
			if(connectId !=0 || needAgain == false){
				return mHost;
			}
			try{
				//取得默认的HttpClient   
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);	
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);
	            HttpClient httpClient = new DefaultHttpClient(httpParameters);   
	            //请求HttpClient,取得HttpRespose  
	            HttpResponse httpResponse = httpClient.execute(getMethod2);   
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){			    		
	    			//取得返回的字符串  
					strResult = EntityUtils.toString(httpResponse.getEntity());
					android.util.Log.e("", "http response succ:"+strResult);	
	    		}else{
	    			return mHost;
	    		}
			}catch(Exception ex){
				return mHost;
			}
		}
		// The body of the successful answer, with carriage returns removed, becomes the returned
		// host.
		strResult = strResult.replace("\r", "");
		mHost = strResult;
		}
		return mHost;
	}	

}
