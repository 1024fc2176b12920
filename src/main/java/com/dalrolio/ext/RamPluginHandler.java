/*
 * Turns each incoming message's what code into an SDK or device action. Code 1 runs one-time
 * startup: it initialises Tapjoy, Google Analytics and Google billing, then compares the stored
 * version name with the running one. Codes 2000-2003 go to GooglePurchase, code 2300 goes to
 * ElexPurchase, and codes 6000-6005 drive Kamcord recording. Most codes read their arguments as
 * strings from a Bundle carried in msg.obj, usually under the keys "msg1" to "msg4". Code 1000
 * uses the keys "msg", "url" and "flag" instead.
 */
package com.dalrolio.ext;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrolio.inapp.ElexPurchase;
import com.dalrolio.inapp.GooglePurchase;
import com.dalrolio.ram.BattleAlert;
import com.dalrolio.ram.R;
import com.dalrolio.ram.advertiser.GoogleAnalyticsImpl;
import com.dalrolio.ram.advertiser.Tapjoy;
import com.kamcord.android.Kamcord;
import com.testin.agent.TestinAgent;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;

public class RamPluginHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // Codes other than 1, 11, 44, 5000, 5001 and 6000-6100 call getString on data without a
        // null check. Senders of those codes must attach a Bundle as obj.
        Bundle data = (Bundle) msg.obj;
        BattleAlert.log("HandleMessage:"+msg.what);
        if (msg.what == 1){
            try {
                Tapjoy.getInstance().init(BattleAlert.getInstance().getApplicationContext());
                GoogleAnalyticsImpl.getInstance().init(BattleAlert.getInstance().getApplicationContext());
                GooglePurchase.initIAB();
                
                // The "ram_ba_ii" entry holds the last version name handled here. It is empty
                // before the first launch, so reportDevice runs only until a version has been
                // stored.
                String strOldVersion = DeviceHelper.getValue("ram_ba_ii");
                String strAppVersion = DeviceHelper.getVersionName();
                if (TextUtils.isEmpty(strOldVersion)) {
                    // 第一次进游戏
                    DeviceHelper.reportDevice();
                }
                
                // On a first launch both branches run: the device is reported, then the version is
                // stored and the shortcut created. With "1.2" stored and "1.3" running, only the
                // store and the shortcut happen.
                if (!strAppVersion.equals(strOldVersion)){
                    // 版本已经变更
                    DeviceHelper.setValue("ram_ba_ii", strAppVersion);
                    
                    // 添加桌面快捷方式
                    DeviceHelper.createShortCut();
                }
            } catch (Exception e) {
                // A throw stops every later step. For example, if Tapjoy init fails, initIAB and
                // the version bookkeeping are skipped for this message.
                BattleAlert.log("HandleMessage init failed:" + e);
            }
        }
        else if (msg.what == 3){
            String info = data.getString("msg1");
            TestinAgent.setUserInfo(info);
        }
        else if (msg.what == 1000){
            String strLoading = data.getString("msg");
            String strURL = data.getString("url");
            String strFlag = data.getString("flag");
            DeviceHelper.showDialog(strLoading, strURL, strFlag);
        }
        else if (msg.what == GooglePurchase.Code_Google_Purchase_Init){
            // 商业化
            GooglePurchase.initIAB();
        }
        else if (msg.what == GooglePurchase.Code_Google_Purchase_Inventory){
            // 获取商店销售列表。查询未消费的商品
            GooglePurchase.queryInventory();
        }
        else if (msg.what == GooglePurchase.Code_Google_Purchase_Purchase){
            // 去购买
            String strProductId = data.getString("msg1");
            String extraData = data.getString("msg2");
            GooglePurchase.doPurchase(strProductId, extraData);
        }
        else if (msg.what == GooglePurchase.Code_Google_Purchase_Consume){
            // 去消费
            String itemType= data.getString("msg1");
            String jsonPurchaseInfo = data.getString("msg2");
            String signature = data.getString("msg3");
            String isReTry = data.getString("msg4");
            GooglePurchase.doConsume(itemType, jsonPurchaseInfo, signature, isReTry);
        }
        else if (msg.what == 2100){
            String strMsg = data.getString("msg1");
            String btnOK = data.getString("msg2");
            String btnCancel = data.getString("msg3");
            String strDlgCode = data.getString("msg4");
            DeviceHelper.showAlertDialog(strMsg, btnOK, btnCancel, strDlgCode);
        }
        else if (msg.what == 11){
            // The BattleAlert instance doubles as the Context. When it is null the toast is
            // skipped.
            Context mContext = BattleAlert.getInstance();
            if (mContext == null) return;
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_fail), Toast.LENGTH_LONG).show();
        }
        else if (msg.what == 44){
            // If the trimmed URL starts with "http" and ends with ".apk", the APK is updated
            // in-app. Any other non-empty value is opened and the app exits. A missing Bundle, a
            // missing "msg1", or a value that trims to "" falls through to restart.
            if (data != null){
                String strURL = data.getString("msg1");
                if (strURL != null){
                    strURL = strURL.trim();
                    if (strURL.startsWith("http") && strURL.endsWith(".apk")){
                        new UpdateHelper(BattleAlert.getInstance(), strURL).Update();
                        return;
                    }
                    if (strURL.length() > 0){
                        DeviceHelper.openUrl(strURL);
                        DeviceHelper.exitApp();
                        return;
                    }
                }
            }
            DeviceHelper.restart();
        }
        else if (msg.what == 2300){
            String strPid = data.getString("msg1");
            String strExtInfo = data.getString("msg2");
            String strAmount = data.getString("msg3");
            String strMoney = data.getString("msg4");
            // Both values must be base-10 integer strings. Integer.parseInt throws
            // NumberFormatException on null or non-digits, and this branch does not catch it.
            int nAmount = Integer.parseInt(strAmount, 10);
            int nMoney = Integer.parseInt(strMoney, 10);
            
            ElexPurchase.pay(strPid, nAmount, strExtInfo, nMoney);
        } else if (msg.what == 5000){
        	DeviceHelper.userRegister();
        } else if (msg.what == 5001){
        	DeviceHelper.reportDevice();
        } else if (msg.what == 5002){
        	String strAmount = data.getString("msg1");
            String currency = data.getString("msg2");
            // The amount arrives in hundredths, so "1999" is reported as 19.99F.
            DeviceHelper.reportRechage(Integer.parseInt(strAmount, 10) * 0.01F, currency);
        } else if (msg.what == 6000){
            // 开启录像功能
            if (BattleAlert.m_kamcordAble) {
                // Only starting is gated by m_kamcordAble. Codes 6001-6005 call Kamcord
                // unconditionally.
                Kamcord.startRecording();
            } else {
                BattleAlert.log("Kamcord.isEnabled() is false");
            }
        } else if (msg.what == 6001){
            // 停止录像
            Kamcord.stopRecording();
        } else if (msg.what == 6002){
            // 暂停录像
            Kamcord.pauseRecording();
        } else if (msg.what == 6003){
            // 继续录像
            Kamcord.resumeRecording();
        } else if (msg.what == 6004){
        	// 分享
        	Kamcord.showView();
        } else if (msg.what == 6005){
        	// 回看
        	Kamcord.showWatchView();
        } else if (msg.what == 6100){
            // Dismisses the edit box dialog only when one is currently held in m_instance.
            if (Cocos2dxEditBoxDialog.m_instance != null) Cocos2dxEditBoxDialog.m_instance.dismiss();
        }
    }
}
