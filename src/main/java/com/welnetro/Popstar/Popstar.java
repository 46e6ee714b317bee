/*
 * Hosts the Cocos2d-x game and connects its native code to the GameInterface billing SDK. Native
 * code calls the static methods. Those methods post Messages to Handlers that onCreate builds, so
 * the SDK dialogs, billing and exit flow run on the activity's main thread. A purchase starts in
 * selectBuyProp, reaches the SDK with a pay code, and returns to native code through payOK. When
 * isFree is set, the SDK is skipped: items are granted at once and exit ends the process.
 */
package com.welnetro.Popstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.zalletor.Popstar.yddjxmc.R;
import com.threed.jpct.World;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Popstar extends Cocos2dxActivity
{
	static{
	    // Loaded in the static initializer so the native payOK binding exists before any purchase
	    // can complete.
	    System.loadLibrary("game");
	}
	
    public static Popstar instance = null;
    public static Popstar mActivity = null;
    private static Handler payHandler = null;
    private static Handler messageHandler = null;
    private static Handler moreGameHandler = null;
    private static Handler aboutGameHandler = null;
    private static Handler exitHandler = null;
    /**
     * Switches every entry point between the SDK path and a direct path that grants the item or
     * ends the process.
     */
    public static boolean isFree = false;
    
    /**
     * The pay callback reads this field, not the message, so it always describes the most recent
     * selectBuyProp call.
     */
    public static int CUR_PAY_ID = -1;
    
    World _world;
    
    /**
     * Both arrays are indexed by the same pay index. For example, index 2 sends code "003" and
     * shows "*30". Pay_Code has only 12 entries, so billing needs an index from 0 to 11.
     */
    private String[] Pay_Code = {"001","002","003","004","005","006","007","008","009","010","011","012",};
    private String[] prop_desc = {"*1","*12","*30","*65","*120","*180","*230","*280","直接过关","","","","",""};
    
    public static Object getInstance()
    {
        if(instance == null)
        {
        	Looper.prepare();
            instance = new Popstar();
        }
        return instance;
    }
    
    /**
     * These static Handlers are null until onCreate runs, so these methods need the activity to be
     * created first.
     */
    public static void showMoreGames() {
    	if(!isFree)
    		moreGameHandler.sendMessage(new Message());
    }
    
    public static void aboutGame() {
    	if(!isFree)
    		aboutGameHandler.sendMessage(new Message());
    }
    
    public static void exitGames() {
    	if(!isFree)
    		exitHandler.sendMessage(new Message());
    	else
    		System.exit(0);
    }

    public static native void payOK(int payId);

    /**
     * 发起道具购买，免费版直接发放道具
     */
    public static void selectBuyProp(int moneyIndex)
    {
    	Message message = new Message();
    	message.arg1 = moneyIndex;
    	// Set before dispatch because the billing callback reads it later. In free mode payOK runs
    	// right away on the caller's thread.
    	CUR_PAY_ID = moneyIndex;
    	if(!isFree)
    		payHandler.sendMessage(message);
    	else
    		payOK(CUR_PAY_ID);
    }
    
    public static void showBanner() {
    	
    }
    
    public static void removeBanner() {
    	
    }
   
    public static void showChaPing() {
    	
    }
    public static void showWall() {
    	
    }
    
    public static boolean isJniMusicOpen()
    {
    	return GameInterface.isMusicEnabled();
    }
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		//初始化计费SDK
		GameInterface.initializeApp(this);
		// A Handler built with no arguments binds to the looper of onCreate's thread, which is the
		// main thread. Messages posted from other threads therefore run there.
		moreGameHandler = new Handler() {
			  public void handleMessage(Message msg) {
				  GameInterface.viewMoreGames(mActivity);
			  }
	    };
	    
	    exitHandler =  new Handler() {
			  public void handleMessage(Message msg) {
				GameInterface.exit(mActivity, new GameInterface.GameExitCallback() {
							public void onCancelExit() {
							}
							public void onConfirmExit() {
								// Sends the user to the home screen before ending the process.
								Intent i= new Intent(Intent.ACTION_MAIN);
								i.addCategory(Intent.CATEGORY_HOME);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								System.exit(0);
							}
				});
			  }
	    };
	    
	    aboutGameHandler =  new Handler() {
			  public void handleMessage(Message msg) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Popstar.this);
				builder.setTitle("关于");
				// The About dialog shows only the app_name string resource.
				builder.setMessage(mActivity.getResources().getString(R.string.app_name));                         
				builder.setPositiveButton("确定",     
				     new DialogInterface.OnClickListener() {     
				        public void onClick(DialogInterface dialog, int which) {     
				            dialog.dismiss();  
				        }     
				     }  
				); 
				//创建对话框     
				AlertDialog ad = builder.create();     
				//显示对话框    
				ad.show();	
			  }
	    };
	    // 购买成功消息提示的Handler
	    messageHandler = new Handler() {
	       public void handleMessage(Message msg) {
	            // The caller's arg1 is shown as the number of stars gained. The dialog has no
	            // other effect.
	            int moneyIndex = msg.arg1;
	            
	            AlertDialog.Builder builder = new AlertDialog.Builder(Popstar.this);
				builder.setTitle("购买成功");
				builder.setMessage("成功获得"+moneyIndex+"个魔法星星！退出商店重新进入游戏页面或者下一关游戏页面会看到变化");
				builder.setPositiveButton("确定",     
				     new DialogInterface.OnClickListener() {     
				        public void onClick(DialogInterface dialog, int which) {  
				        }
				     }
				); 
				//创建对话框     
				AlertDialog ad = builder.create();     
				//显示对话框    
				ad.show();	
	        }     
	     };
	    
	     //购买道具的Handler
	    payHandler = new Handler() {
			public void handleMessage(Message msg) {
		    	// The Pay_Code index comes from msg.arg1, while the result text below uses
		    	// CUR_PAY_ID.
		    	GameInterface.doBilling(mActivity, true, true, Pay_Code[msg.arg1], null	
		    		, new GameInterface.IPayCallback() {	
		    			@Override
		    			public void onResult(int resultCode, String brands, Object arg2) {	
		    				String result = null;	
		    				// Only result code 1 grants the item through payOK. Code 2 is reported
		    				// as a failure, and any other code is reported as a cancel. Every
		    				// outcome ends with a short Toast.
		    				switch(resultCode) {	
		    					case 1:
		    						result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 成功！";
		    						//通知游戏增加道具
		                    		payOK(CUR_PAY_ID);
		    						break;	
		    					case 2:
		    						result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 失败！";
		    						break;	
		    					default:
		    						result = "购买道具：[" + prop_desc[CUR_PAY_ID] + "] 取消！";
		    						break;	
		    				}
			    			Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
		    			}	
		    		}
		    	);
			}
		};
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 public boolean dispatchKeyEvent(KeyEvent event) {
	    	// Only the first key-down of Back starts the exit flow, so holding the key does not
	    	// repeat it.
	    	if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
	    		if(!isFree)
	    			exitHandler.sendMessage(new Message());
	    		else
	    			System.exit(0);
	    		// The event still goes to the superclass after the exit flow is started.
	    		return super.dispatchKeyEvent(event);
	    	}
	        return super.dispatchKeyEvent(event);
	    } 
	 
	 public void showMessage(int moneyIndex) {
		Message message = new Message();
	     
	    message.arg1 = moneyIndex;
	     
	    // Hands the count to the main-thread Handler, which builds the success dialog.
	    messageHandler.sendMessage(message);
	 }
	 
	 public String getLocalMacAddress(Context context) {  
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifi.getConnectionInfo();  
		// Returns whatever the current WifiInfo reports for the MAC address.
		return info.getMacAddress();  
	 }
	 
	 public String getLocaldeviceId(Context context) {  
		TelephonyManager tm = (TelephonyManager) context 
				.getSystemService(Context.TELEPHONY_SERVICE); 		
		String deviceId = tm.getDeviceId();
		// A null or blank id falls back to the current time in milliseconds, so the method never
		// returns null or blank.
		if(deviceId == null || deviceId.trim().length() == 0)
			deviceId = String.valueOf(System.currentTimeMillis());
		return deviceId;  
	 }
}
