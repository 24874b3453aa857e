/*
 * Connects the app's generic purchase manager to an in-app billing helper and to ZaltatorSDK.
 * init(Map) builds the helper, queries owned purchases, and registers SDK callbacks that check
 * signed purchase data before granting credits or products. Each SKU's state (available, pending
 * or purchased) is kept as an int in private shared preferences, which purchases and consumption
 * write and isPurchased and consume read. Price lookups are batched through a queue so one
 * inventory query runs at a time, retrying after a delay while the helper is busy. In debug mode
 * every purchase goes through a single test SKU, and a FIFO of the requested SKUs lets result
 * callbacks report them in order.
 */
package com.telvinix.purchase.zaltator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.purchase.googlev3.Security;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.zaltator.util.IabHelper;
import com.telvinix.purchase.zaltator.util.IabResult;
import com.telvinix.purchase.zaltator.util.Inventory;
import com.telvinix.purchase.zaltator.util.Purchase;
import com.telvinix.purchase.zaltator.util.SkuDetails;
import com.zaltator.api.ZaltatorListener;
import com.zaltator.api.ZaltatorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ZaltatorPurchase extends AndroidPurchase {

    /**
     * The constructor is private, so this field holds the only object of this class.
     */
    public static final ZaltatorPurchase instance = new ZaltatorPurchase();

    /**
     * Used by Security.verifyPurchase in both SDK grant callbacks and handed to the helper through
     * setZaltatorSignaturePublicKey; the key given to the IabHelper constructor comes from the
     * init parameter map instead.
     */
    private static final String BASE64_PUBLIC_KEY = "MIIBIDANBgkqhkiG9w0BAQEFAAOCAQ0AMIIBCAKCAQEArVZo5RL8u0QHf5jcygbsa7qT7XEElnG8U5M45ivTOLUXlT46rD6nhtKkpCCrLP3a9d6D/HdjVuG9SrlDLxITnIO7wLiOZdfU0jnYMnDAij6eVWZMGFE0+uh+HuV2GiuCbWnXFGiFuS0GzrU3LS/yTGFxkCjYnrQxgFfjRQkD/n8eu6c9PFNMOcTDUAWSuo9eD8OJcH8ifYauY7+ZdtZWG4tVp7HAruKaTvmTbX/hzL57+OzuDdFAus+rLvVQrgRRbj03Lr7fX4q6xLKj5HY1dXovlZGhclYTVpA3RVLxJyMbm5MGFZn3X2ZK6+ZNMwYwKen1gTap6/VW7vYVN+ZgDwIBEQ==";
    /**
     * Delay in milliseconds before asyncRequestPurchaseInfo retries while the helper reports an
     * async operation in progress.
     */
    private static final int REQUEST_WAIT_TIME = 5000;
    /**
     * Request code for launchPurchaseFlow; the result returns through handleActivityResult and
     * reaches mPurchaseFinishedListener.
     */
    private static final int RC_REQUEST = 12379;
    private static final String TAG = "TelvinixBillingZaltator";
    /**
     * In debug mode, states and Purchase objects are stored under this SKU whatever SKU the caller
     * asked for.
     */
    private static final String TEST_SKU = "android.test.purchased";
    private static final String LEVEL_NUMBER_PARAMETER = "level_number";
    private static final String PARAMETER_PUBLIC_KEY = "public_key";
    private static final String START_TUTORIAL = "START_TUTORIAL";
    /**
     * Name of the preferences file that holds one int per SKU, the ordinal of a PurchaseStates
     * value.
     */
    private static final String PURCHASING_STATES = "PurchasingStates";

    private IabHelper mHelper;
    /**
     * Owned purchases by SKU. The startup inventory query replaces the whole map, and finished
     * purchases add entries; consume does nothing for a SKU missing from it.
     */
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    // analytics
    private final Map<String, String> mEventNames = new HashMap<String, String>();
    
    // Queue for sync
    private final Queue<String> mQueryList = new LinkedList<String>();
    
    // FIFO for test purchase
    private final Queue<String> mSkus = new LinkedList<String>();

    /**
     * On success, replaces mPurchases with the inventory and reports every SKU that has both
     * details and a purchase as successful, which also stores PURCHASED for it. A failed or null
     * result leaves everything unchanged.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result == null || inventory == null || result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            mPurchases.clear();
            mPurchases.putAll(inventory.mPurchaseMap);

            // Check for availability any purchase
            for (String sku : inventory.mSkuMap.keySet()) {
                if (inventory.hasPurchase(sku)) {
                    purchaseSuccessfull(sku);
                }
            }
            Log.d(TAG, "Initial inventory query finished.");
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);

            // In debug mode the result is not inspected: info is stored under TEST_SKU and
            // reported as a success.
            if (sIsDebug) {
                Log.d(TAG, "Purchase successful.");
                mPurchases.put(TEST_SKU, info);
                purchaseSuccessfull(TEST_SKU);
            } else if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                purchaseFailed("");
                return;
            } else {
                Log.d(TAG, "Purchase successful.");
                String sku = info.getSku();
                mPurchases.put(sku, info);
                purchaseSuccessfull(sku);
            }
        }
    };

    /**
     * A successful consumption resets the SKU to AVAILABLE, so it can be bought again. On failure
     * the state stays PURCHASED and a later consume call can try again.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal());
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    /**
     * Ordinals are what is stored in preferences, so reordering these constants changes the
     * meaning of saved values.
     */
    private enum PurchaseStates {
        AVAILABLE, PENDING, PURCHASED;
    }
    
    /**
     * doTry runs at once; doCatch is the fallback that startBillingAsyncOperation runs on the main
     * thread about three seconds later, and only if doTry threw.
     */
    private interface BillingAsyncOperation {
        public void doTry();
        public void doCatch();
    }

    private ZaltatorPurchase() {
    }
    
    /**
     * Drains mQueryList in batches. It returns with nothing sent if the queue is empty or setup is
     * not done; in the second case the queued SKUs wait for a later call. While the helper is
     * busy, a background thread sleeps REQUEST_WAIT_TIME and then posts this method back to the
     * main thread.
     */
    private void asyncRequestPurchaseInfo() {
        
        if (mQueryList.size() == 0) {
            return;
        }
        
        if(!mHelper.mSetupDone) {
            return;
        }
        
        if(mHelper.mAsyncInProgress){
            Log.d(TAG,"Helper is busy or broken, wait for a while ");
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        Log.d(TAG,"Helper is busy, time to try again ");
                        Thread.sleep(REQUEST_WAIT_TIME);
                        sPostCallback.postToMainThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                asyncRequestPurchaseInfo();
                            }
                        });
                    } catch (InterruptedException e) {
                        Log.d(TAG,"Can't repeat async request!");
                        e.printStackTrace();
                    }
                    
                };
            }).start();
        } else {
            Log.d(TAG,"Helper is free, try to make request");
            final List<String> skus;
            // The queue is copied under its lock because queryPurchaseInfo may add SKUs at the
            // same time.
            synchronized(mQueryList) {
                skus = new ArrayList<String>(mQueryList);
            }
                startBillingAsyncOperation(new BillingAsyncOperation() {
                    
                    @Override
                    public void doTry() {
                        mHelper.queryInventoryAsync(true, skus, new IabHelper.QueryInventoryFinishedListener() {
                            
                            @Override
                            public void onQueryInventoryFinished(IabResult result,
                                    Inventory inventory) {
                                processResponsePurchaseInfo(result, inventory);
                                // Only the SKUs in the copy are removed, so any SKU queued during
                                // the query stays. The following recursive call sends those as the
                                // next batch and stops once the queue is empty.
                                synchronized (mQueryList) {
                                    for (String sku:skus) {
                                        mQueryList.remove(sku);
                                    }
                                }
                                asyncRequestPurchaseInfo();
                            }
                        });
                        
                    }
                    
                    @Override
                    public void doCatch() {
                    }
                });
        }
    }
    
    /**
     * apply() writes to disk in the background, but later reads in this process already see the
     * new value.
     */
    private void changePurchaseState(String key, int state) {
        SharedPreferences.Editor editor = sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE).edit();
        editor.putInt(key, state);
        editor.apply();
    }

    /**
     * The key from the parameter map goes to the helper, and inventory is queried only after a
     * successful setup. The SDK listener is registered right after startSetup is called, whatever
     * the setup outcome.
     */
    private void init(String key) {
        
        mHelper = new IabHelper(sActivity, key);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                } else {
                    Log.d(TAG, "Setup successful. Querying inventory.");
                    // doTry and doCatch issue the same query, so a first attempt that throws is
                    // repeated once about three seconds later.
                    startBillingAsyncOperation(new BillingAsyncOperation() {
                        
                        @Override
                        public void doCatch() {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                        
                        @Override
                        public void doTry() {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    });
                }
            }
        });
        
        ZaltatorSDK.onCreate(sActivity, new ZaltatorListener() {

            @Override
            public void grantCredits(String requestId, String purchaseData, String signature) {
                // grantResult reports true only when the signature check passes. A verified
                // payload {"productId":"gems","amount":50} gives product_id=gems and amount="50",
                // and optInt gives "0" when amount is absent. If the JSON does not parse, an empty
                // map is still forwarded and true is reported.
                boolean responseValue = false;
                if (Security.verifyPurchase(
                                BASE64_PUBLIC_KEY,
                                purchaseData, signature)) {
                    Map<String, String> hashParams = new HashMap<String, String>();
                    JSONObject json;
                    try {
                        json = new JSONObject(purchaseData);
                        String realSku = json.optString("productId");
                        String amount = Integer.toString(json.optInt("amount"));
                        hashParams.put("product_id", realSku);
                        hashParams.put("amount", amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    onCustomBillingResponse(hashParams);
                    responseValue = true;
                }
                ZaltatorSDK.grantResult(requestId, responseValue);
            }

            @Override
            public void grantSku(String requestId, String purchaseData, String signature) {
                // A verified payload's productId is marked purchased and reported. In debug mode,
                // purchaseSuccessfull reports the oldest queued SKU instead.
                boolean responseValue = false;
                if (Security.verifyPurchase(
                                BASE64_PUBLIC_KEY,
                                purchaseData, signature)) {                    
                    JSONObject json;
                    String sku = "";
                    try {
                        json = new JSONObject(purchaseData);
                        sku = json.optString("productId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    purchaseSuccessfull(sku);
                    responseValue = true;
                }
                ZaltatorSDK.grantResult(requestId, responseValue);
            }

            @Override
            public void onIncomingNotification(Bundle extras) {
                Log.i("ZALTATOR",
                        "OnIncomingInformation. Incoming extras = " + extras.toString());
                ZaltatorSDK.showNotification(sActivity, extras);

            }

            @Override
            public void onZaltatorClosed(Context context,
                    ZaltatorExitCodes exitCode, String sku) {
                super.onZaltatorClosed(context, exitCode, sku);
                // When the SDK closes with START_NATIVE_STORE, the purchase continues through the
                // helper's own purchase flow for that SKU, and its outcome arrives in
                // mPurchaseFinishedListener.
                if (exitCode == ZaltatorExitCodes.START_NATIVE_STORE) {
                    mHelper.launchPurchaseFlow(sActivity, sku, "inapp", RC_REQUEST,
                            mPurchaseFinishedListener, "");
                }
            }
        });
        
        mHelper.setZaltatorSignaturePublicKey(BASE64_PUBLIC_KEY);
    }

    /**
     * Translates an internal event name into the SDK event id through the table filled in
     * init(Map). Only the names registered there have an id.
     */
    private void onEvent(String event) {
        String eventId;
        eventId = mEventNames.get(event);
        Log.i(TAG, "event " + eventId + " tracked");
        ZaltatorSDK.track(sActivity.getApplicationContext(), eventId);
    }

    /**
     * Sends a levelUp event whose current_level parameter carries the level string as given.
     */
    private void onLevelFinished(String level) {
        JSONObject params = new JSONObject();
        try {
            params.put("current_level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "levelUp for level " + params.toString() + " tracked");
        ZaltatorSDK.track(sActivity.getApplicationContext(), "levelUp", params);
    }

    /**
     * For each SKU detail, reports the numeric part of the localized price. For "$1,99" the groups
     * are "$", "1,99" and "", so price is "1,99" and priceAmount is "1.99". For "1 299,00 ₽" the
     * second group is "1 299,00 ", so price keeps the spaces and priceAmount becomes "1299.00".
     */
    private void processResponsePurchaseInfo(IabResult result, Inventory inventory) {
        synchronized (mQueryList) {
            Log.d(TAG, "Result: " + result.toString());
            if (inventory == null) {
                Log.d(TAG, "Inventory is null!");
                return;
            }

            for (SkuDetails skuDetails : inventory.getAllSkus()) {
                if (skuDetails == null) {
                    continue;
                }

                String sku = skuDetails.getSku();
                String price = skuDetails.getPrice();

                Pattern prepattern = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");
                String priceExpr = prepattern.matcher(price).replaceAll("$2");

                Map<String, String> info = new HashMap<String, String>();
                info.put("purchaseId", sku);
                info.put("price", priceExpr);
                // Whitespace is removed and the comma becomes a dot, so priceAmount can be parsed
                // as a decimal number.
                info.put("priceAmount", priceExpr.replaceAll("\\s", "").replace(',', '.'));
                responseProductInfo(sku, info);
            }
        }
    }

    /**
     * Resets the state to AVAILABLE so the SKU can be bought again. In debug mode the oldest
     * queued requested SKU is reported instead, and poll() gives null when the queue is empty.
     */
    private void purchaseFailed(String sku) {
        String realSku = sku;
        if (sIsDebug) {
            realSku = TEST_SKU;
        }
        changePurchaseState(realSku, PurchaseStates.AVAILABLE.ordinal());
        
        if (sIsDebug) {
            String testSku = mSkus.poll();
            Log.e(TAG, "Here 1");
            onFail(testSku, -1);
        } else {
            Log.e(TAG, "Here 2");
            onFail(sku, -1);
        }

        onEvent("PLAYSTORE_PURCHASE_FAILURE");
    }

    /**
     * Stores PURCHASED, then reports the SKU. In debug mode a report is made only when a requested
     * SKU is queued. A test purchase found by the startup inventory query while the queue is empty
     * therefore only updates the stored state.
     */
    private void purchaseSuccessfull(String sku) {
        String realSku = sku;
        if (sIsDebug) {
            realSku = TEST_SKU;
        }
        changePurchaseState(realSku, PurchaseStates.PURCHASED.ordinal());

        if (sIsDebug) {
            String testSku = mSkus.poll();
            Log.d(TAG, "[Debug mode] Real sku is: " + testSku);
            if (testSku != null) {
                onSuccessfull(testSku);
            }
        } else {
            onSuccessfull(sku);
        }
        onEvent("PLAYSTORE_PURCHASE_SUCCESS");
    }
    
    private int readPurchaseState(String sku) {
        // A SKU that has never been written reads as AVAILABLE.
        return sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE)
                        .getInt(sku, PurchaseStates.AVAILABLE.ordinal());
    }
    
    /**
     * Only exceptions thrown synchronously by doTry start the fallback; asynchronous errors arrive
     * through the listeners. The fallback runs once, even if the sleep is interrupted, and an
     * exception it throws is only printed.
     */
    private void startBillingAsyncOperation(final BillingAsyncOperation billingOperation) {
        try {
            billingOperation.doTry();
        } catch (Exception e) {
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    sPostCallback.postToMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            try {
                                billingOperation.doCatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * In debug mode the requested SKU is queued while TEST_SKU is bought, so the queue order must
     * match the order in which results come back. The state is set to PENDING before the SDK
     * payment-method menu opens.
     */
    private void startPurchase(final String sku) {
        Log.i(TAG, "Starting purchase with SKU: " + sku);

        String realSku = sku;
        if (sIsDebug) {
            realSku = TEST_SKU;
            mSkus.add(sku);
        }
        
        changePurchaseState(realSku, PurchaseStates.PENDING.ordinal());

        mHelper.launchChoosePaymentMethodMenu(sActivity, realSku, true);
        onEvent("PLAYSTORE_PURCHASE_STARTED");
    }

    private void startTutorial() {
        sPostCallback.postToMainThread(new Runnable() {

            @Override
            public void run() {
                ZaltatorSDK.startZaltatorCenter(sActivity);
            }
        });
    }
    
    /**
     * Works only when a Purchase object is held and the stored state is PURCHASED, so a second
     * call after a successful consumption does nothing. On a synchronous failure the fallback
     * calls consume again with the already mapped SKU, which can schedule a further fallback of
     * its own.
     */
    @Override
    public void consume(final String sku) {
        String realSku = sku;
        if (sIsDebug) {
            realSku = TEST_SKU;
        }
        final String usedSku = realSku; 
        final Purchase purchase = mPurchases.get(realSku);
        if (purchase != null
                        && readPurchaseState(realSku) == PurchaseStates.PURCHASED
                                        .ordinal()) {
                startBillingAsyncOperation(new BillingAsyncOperation() {
                    
                    @Override
                    public void doCatch() {
                        consume(usedSku);
                    }
                    
                    @Override
                    public void doTry() {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                });
        }
    }

    /**
     * The SDK handles the activity result first; the helper sees it only when the SDK does not
     * claim it.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Zaltator", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!ZaltatorSDK.handleActivityResult(sActivity, requestCode, resultCode, data)) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * mHelper is created only here, so methods that use the helper need this to have run with a
     * non-null map. The event-name table must be filled before any event is sent.
     */
    @Override
    public void init(Map<String, String> bundle) {
        if (bundle != null) {
            mEventNames.put("GAME_INITIALIZED", "gameInitialized");
            mEventNames.put("GAME_STARTED", "gameStarted");
            mEventNames.put("MATCH_LOST", "matchLost");
            mEventNames.put("SHOP_ENTERED", "shopEntered");

            mEventNames.put("PLAYSTORE_PURCHASE_STARTED", "storeStarted");
            mEventNames.put("PLAYSTORE_PURCHASE_SUCCESS", "storeSuccess");
            mEventNames.put("PLAYSTORE_PURCHASE_FAILURE", "storeFailed");

            init(findParameter(bundle, PARAMETER_PUBLIC_KEY));
        }
    }

    /**
     * In debug mode every SKU reads the state of TEST_SKU, so all of them report the same answer.
     */
    @Override
    public boolean isPurchased(String sku) {
        if (sIsDebug) {
            sku = TEST_SKU;
        }
        return readPurchaseState(sku) == PurchaseStates.PURCHASED.ordinal();
    }
    
    /**
     * In debug mode the state is recorded under the oldest queued requested SKU, not under
     * TEST_SKU, and that SKU goes to the base class.
     */
    @Override
    protected void onAlreadyPurchased(String sku) {
        String realSku = sku;
        if (sIsDebug) {
            realSku = mSkus.poll();
            Log.d(TAG, "[Debug mode] Real sku is: " + realSku);
        }
        changePurchaseState(realSku, PurchaseStates.PURCHASED.ordinal());
        super.onAlreadyPurchased(realSku);
    }

    @Override
    public void onCreate(Bundle args) {
    }

    @Override
    public void onDestroy() {
        // Exceptions from the SDK lifecycle call are printed rather than passed on, so the
        // activity keeps running.
        try {
            ZaltatorSDK.onDestroy(sActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(String event, Map<String, String> bundle) {
        // levelUp takes the level from the level_number entry, START_TUTORIAL opens the SDK center
        // on the main thread, and every other name goes to the mapped tracker.
        if ("levelUp".equals(event)) {
            onLevelFinished(bundle.get(LEVEL_NUMBER_PARAMETER));
        } else if (START_TUTORIAL.equals(event)) {
            startTutorial();
        } else {
            onEvent(event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        try {
            ZaltatorSDK.onNewIntent(sActivity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "pause");
        try {
            ZaltatorSDK.onPause(sActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        Log.d(TAG, "resume");
        try {
            ZaltatorSDK.onResume(sActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void purchaseCurrency(Map<String, String> param) {
        // Currency purchases follow the same path as unlock, keyed by the map's purchaseId.
        unlock(param);
    }

    @Override
    public void queryPurchaseInfo(String sku) {
        int requestQueueSize;
        Log.d(TAG, "New purchase info request: " + sku);        
        
        // Duplicates are dropped under the lock. Only the call that finds the queue empty starts
        // processing. For example, querying "a" starts a request; "b" queued while "a" is in
        // flight is only added, and the follow-up call after "a" completes sends ["b"].
        synchronized(mQueryList) {
            if(mQueryList.contains(sku)) {
                return;
            }
            requestQueueSize = mQueryList.size();
            mQueryList.add(sku);
        }
        if(requestQueueSize == 0) {
          Log.d(TAG, "Start async request.");
          asyncRequestPurchaseInfo();
        }
    }

    @Override
    public void unlock(Map<String, String> param) {
        // A null map is ignored; otherwise the purchaseId entry is passed on, null or not.
        if (param != null) {
            String purchaseId = param.get("purchaseId");
            startPurchase(purchaseId);
        }
    }
}
