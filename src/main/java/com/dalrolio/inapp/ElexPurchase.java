/*
 * Connects the PayCore payment SDK to native code. init registers a single ElexPurchase as the
 * callback, using the "ELEX_PAY" meta-data value as key. isSdkInit becomes true only when
 * onInitFinish reports success. pay turns a coin amount and a price in hundredths into an Order,
 * and the SDK callbacks forward "PAY" with CANCEL, SUCCESS or FAIL to the native onElexStatus.
 */
package com.dalrolio.inapp;

import com.dalrolio.ext.DeviceHelper;
import com.dalrolio.ram.BattleAlert;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.pay.PayCore;

public class ElexPurchase implements PayCore.PayCallback {

    private static boolean isSdkInit = false;
    public static final String MyName = "ElexPurchase";
    public static ElexPurchase theInstance = null;
    
    public static void init(){
        // Runs at most once while theInstance is set, and does nothing if the BattleAlert activity
        // is unavailable.
        if (theInstance != null || BattleAlert.getInstance() == null) return;
        isSdkInit = false;
        theInstance = new ElexPurchase();
        BattleAlert.log("call elex.init");
        String strKeyForElexPay = DeviceHelper.getMetaData("ELEX_PAY");
        
        PayCore.init(BattleAlert.getInstance(), strKeyForElexPay, theInstance);
        BattleAlert.log("ElexKey loaded");
    }
    
    /**
     * Logs first, then passes the tag and message unchanged to the native callback.
     */
    public static final void callC(String strTag, String strMsg) {
        BattleAlert.log("ElexPurchase.call Tag=" + strTag + "; Msg=" + strMsg);
        onElexStatus(strTag, strMsg);
    }
    
    public static void login(){
        BattleAlert.log("call elex.login");
    }
    
    public static void  pay(String strPid, int nAmount, String strExtInfo, int nMoney){
        // A pay request made before init has succeeded only restarts initialisation and is
        // dropped. The caller must ask again later.
        if (!isSdkInit){
            BattleAlert.log("call pay() elex.init");
            String strKeyForElexPay = DeviceHelper.getMetaData("ELEX_PAY");
            PayCore.init(BattleAlert.getInstance(), strKeyForElexPay, theInstance);
            BattleAlert.log("ElexKey loaded");
            return;
        }
        
        BattleAlert.log("call elex.Pay, uid:" + strPid);
        PayCore.setUid(strPid);
        // nMoney is in hundredths. With nAmount 60 and nMoney 600 the Order gets amount "60",
        // money "6.0", id "coin_id_60" and name "60游戏币".
        double dMoney = ((double)nMoney) * 0.01;
        String strAmount = String.valueOf(nAmount);
        String strMoney = String.valueOf(dMoney);
        String strCoinId = "coin_id_" + nAmount;
        String strItemName = nAmount + "游戏币";
        Order order = new Order(strAmount, strMoney, "CNY", strCoinId, strItemName, strExtInfo);
        PayCore.beginPay(BattleAlert.getInstance(), order);
        
    }

    @Override
    public void onCancel() {
        callC("PAY", "CANCEL");
    }

    @Override
    public void onComplete(Order order) {
        callC("PAY", "SUCCESS");

    }

    @Override
    public void onFailed(Msg msg) {
        if (msg != null) {
            String strMsg = msg.getMsg();
            int nCode = msg.getCode();
            BattleAlert.log(nCode + ":" + strMsg);
        }
        callC("PAY", "FAIL");

    }

    @Override
    public void onInitFinish(Msg msg) {
        int nCode = 0;
        if (msg != null && msg.isSuccess()) {
            isSdkInit = true;
            BattleAlert.log(MyName + ".Init Success");
        } else {
            if (msg != null) {
                String strMsg = msg.getMsg();
                nCode = msg.getCode();
                BattleAlert.log(MyName + ".Init Fail. " + nCode + ":" + strMsg);
            }
            // Only code 104 stops the retry. Any other failure, including a null msg (which leaves
            // nCode at 0), calls PayCore.init again at once, so repeated failures keep
            // re-initialising.
            if (nCode != 104) {
                BattleAlert.log(MyName + ".Init Fail, call elex.init");
                String strKeyForElexPay = DeviceHelper.getMetaData("ELEX_PAY");
                PayCore.init(BattleAlert.getInstance(), strKeyForElexPay, theInstance);
                BattleAlert.log("ElexKey loaded");
            } else
                BattleAlert.log(MyName + ".Init Fail");
        }

    }

    /**
     * Left empty; success reaches native code through onComplete instead.
     */
    @Override
    public void onPayFinish(Order order) {
    }
    
    // 回调
    public static native void onElexStatus(String msgTag, String strMsg);
}
