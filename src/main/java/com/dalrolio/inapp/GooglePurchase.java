/*
 * Wraps a shared static IabHelper for Google Play billing and reports results to native code
 * through onGooglePayStatus. initIAB creates the helper lazily, and each operation calls it first.
 * Setup reports PURCHASE_ENABLED or PURCHASE_DISABLED, then PURCHASE_SUB_ENABLED or
 * PURCHASE_SUB_DISABLED. On success setup posts Code_Google_Purchase_Inventory through
 * BattleAlert.sendMessage, so owned purchases are reported again. Completed purchases, owned items
 * and failed consumes marked for retry go to native code as JSON under the "PRODUCT_HANDLE" tag.
 */
package com.dalrolio.inapp;

import com.dalrolio.inapp.util.IabHelper;
import com.dalrolio.inapp.util.IabResult;
import com.dalrolio.inapp.util.Inventory;
import com.dalrolio.inapp.util.Purchase;
import com.dalrolio.ram.BattleAlert;

import java.util.List;

import org.json.JSONObject;

public class GooglePurchase {

    public static final String MyName = "GooglePurchase";

    /**
     * These are msg.what values that RamPluginHandler routes to initIAB, queryInventory,
     * doPurchase and doConsume.
     */
    public final static int Code_Google_Purchase_Init = 2000;
    public final static int Code_Google_Purchase_Inventory = 2001;
    public final static int Code_Google_Purchase_Purchase = 2002;
    public final static int Code_Google_Purchase_Consume = 2003;
    
    public static IabHelper mHelper = null;
    
    public static void initIAB(){
        // Returns as soon as a helper exists, whether or not its setup succeeded. Only dispose
        // clears it, which allows a fresh setup.
        if (mHelper != null) return;
        BattleAlert.log("call initIAB");
        mHelper = new IabHelper(BattleAlert.getInstance());
        BattleAlert.log("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    callC("PURCHASE_ENABLED", "Yes");
                    BattleAlert.log("PURCHASE_ENABLED");
                    BattleAlert.sendMessage(GooglePurchase.Code_Google_Purchase_Inventory);
                } else {
                    callC("PURCHASE_DISABLED", "Yes");
                    BattleAlert.log("PURCHASE_DISABLED");
                }
                
                // The subscription check runs even after a failed setup.
                if (mHelper.subscriptionsSupported()) {
                    callC("PURCHASE_SUB_ENABLED", "Yes");
                    BattleAlert.log("PURCHASE_SUB_ENABLED");
                } else {
                    callC("PURCHASE_SUB_DISABLED", "Yes");
                    BattleAlert.log("PURCHASE_SUB_DISABLED");
                }
            }
        });
    }
    
    public static void doPurchase(String strProductId, String extraData){
        initIAB();
        
        BattleAlert.log("call doPurchase");
        // The listeners clear DialogType only if it still holds this same MyName reference. A
        // value set elsewhere in the meantime is left alone.
        BattleAlert.DialogType = MyName;
        int requestCode = BattleAlert.RANDOM.nextInt();
        BattleAlert.log("ProductId, " + strProductId);
        BattleAlert.log("extra, " + extraData);
        // Dividing before negating keeps the result non-negative for every int. Integer.MIN_VALUE
        // / 1000 is -2147483, which becomes 2147483, whereas negating MIN_VALUE itself would
        // overflow back to a negative number.
        requestCode = requestCode / 1000;
        if (requestCode < 0) requestCode = -requestCode;
        BattleAlert.log("requestCode, " + requestCode);
        try {
            // An id containing "vip" anywhere, such as "monthly_vip", takes the subscription flow.
            // Every other id takes the one-time purchase flow.
            if (strProductId.indexOf("vip") >= 0) {
                mHelper.launchSubscriptionPurchaseFlow(BattleAlert.getInstance(), strProductId, requestCode,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                if (BattleAlert.DialogType == MyName) BattleAlert.DialogType = null;
                                BattleAlert.log("Subscription Purchase finished: " + result + ", purchase: " + purchase);
                    
                                if (result.isFailure()) {
                                    BattleAlert.log("Error Subscription purchasing: " + result);
                                } else {
                                    BattleAlert.log("Success Subscription purchasing: " + result);
                                    // Subscriptions are reported with the tag "Subscription" and
                                    // one-time buys with "purchase". Failed purchases are only
                                    // logged, not reported to native code.
                                    callC(purchase, "Subscription");
                                }
                                BattleAlert.log("End Subscription purchasing flow.");
                            }
                        }, extraData);
            }
            else {
                mHelper.launchPurchaseFlow(BattleAlert.getInstance(), strProductId, requestCode,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                if (BattleAlert.DialogType == MyName) BattleAlert.DialogType = null;
                                BattleAlert.log("Purchase finished: " + result + ", purchase: " + purchase);
                    
                                if (result.isFailure()) {
                                    BattleAlert.log("Error purchasing: " + result);
                                } else {
                                    BattleAlert.log("Success purchasing: " + result);
                                    callC(purchase, "purchase");
                                }
                                BattleAlert.log("End purchasing flow.");
                            }
                        }, extraData);
            }
        } catch (Exception e) {
            // When launching the flow throws, the error is only logged and no status reaches
            // native code.
            BattleAlert.log(e.getMessage());
            return;
        }
    }
    
    
    public static void queryInventory()
    {
        initIAB();
        BattleAlert.log("call queryInventory");
        // On success every purchase in the inventory is reported with the tag "owned", once per
        // purchase.
        mHelper.queryInventoryAsync(true, null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        BattleAlert.log("Query inventory finished.");
                        if (!result.isFailure()) {
                            List<Purchase> thePurchaseList = inventory.getAllPurchases();
                            for (Purchase thePurchase : thePurchaseList) {
                                callC(thePurchase, "owned");
                            }
                        }
                    }
                });
    }
    
    public static void doConsume(String itemType, String jsonPurchaseInfo, String signature, String isReTry) {
        initIAB();
        BattleAlert.log("call doConsume");
        try {
            Purchase theToConsumePurchase = new Purchase(itemType, jsonPurchaseInfo, signature);
            // Only the exact string "true" sets the retry flag. A null isReTry throws on equals,
            // and the catch below logs it before consumeAsync is ever reached.
            theToConsumePurchase.isReTry = isReTry.equals("true")? true: false;
            mHelper.consumeAsync(theToConsumePurchase, new IabHelper.OnConsumeFinishedListener() {
                // Called when consumption is complete
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    BattleAlert.log("Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (result.isSuccess()) {
                        BattleAlert.log("Consumption successful. Provisioning.");
                    } else {
                        // A successful consume is only logged. A failed one is reported back with
                        // the "consume" tag only when it was marked for retry.
                        if (purchase.isReTry) callC(purchase, "consume");
                    }
                }
            });
        } catch (Exception e) {
            BattleAlert.log("doConsume is fail, " + e.getMessage());
            return;
        }
    }

    /**
     * The helper is set to null even when it was already null, so the next initIAB always builds
     * and sets up a new one.
     */
    public static void dispose()
    {
        BattleAlert.log("Destroying helper.");
        if (mHelper != null){
            mHelper.dispose();
        } 
        mHelper = null;
    }
    
    // 回调
    public static native void onGooglePayStatus(String msgTag, String strMsg);
    
    /**
     * Builds a JSON object with "tag", "type", "info" (the purchase's original JSON) and
     * "signature", then sends it as the message for "PRODUCT_HANDLE". A null purchase sends
     * nothing, and a JSON error is only printed.
     */
    public static final void callC(Purchase thePurchase, String strTag) {
        if(thePurchase != null) 
        {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tag", strTag);
                jsonObject.put("type", thePurchase.getItemType());
                jsonObject.put("info", thePurchase.getOriginalJson());
                jsonObject.put("signature",thePurchase.getSignature());
                String strJson = jsonObject.toString();
                callC("PRODUCT_HANDLE", strJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Passes both strings straight to the native onGooglePayStatus.
     */
    public static final void callC(String strTag, String strMsg) {
        onGooglePayStatus(strTag, strMsg);
    }
    
}
