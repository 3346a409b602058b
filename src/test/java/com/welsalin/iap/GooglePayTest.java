/*
 * Robolectric tests for GooglePay's static billing calls, run against scripted BillingClient
 * products and purchases and a MockWebServer that answers purchase verification. Each test resets
 * the singleton, the billing state and the captured Unity messages, then calls initialize,
 * loadProducts and optionally setAccountToken before paying or restoring. Results are read from
 * the messages sent to Unity as Managers|method|payload, and from the pending-purchase list kept
 * in the purchases preferences. The tests fix when a verification request goes out, how each
 * server answer maps to a failure reason, and when a pending record is kept or dropped.
 */
package com.welsalin.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own server. It is started in
     * setUp and shut down in tearDown, and its URL is the API base given to initialize.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the private static singleton so state from an earlier test cannot leak in;
        // callsBeforeInitializeDoNothing depends on starting uninitialized.
        Field instance = GooglePay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BillingClient.reset();
        UnityPlayer.messages.clear();
        // Prices are given in micros: 990000 becomes the revenue 0.99 asserted later. no_ads uses
        // EUR so the tests can show that the currency comes from the product.
        BillingClient.addProduct("coins_100", "inapp", "$0.99", 990000, "USD");
        BillingClient.addProduct("no_ads", "inapp", "$2.99", 2990000, "EUR");
        BillingClient.addProduct("vip", "subs", "$4.99", 4990000, "USD");
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start(String token) {
        // The base ends in /api/, and the recorded request path shows the verification endpoint
        // appended to it.
        GooglePay.initialize(activity, server.url("/api/").toString());
        GooglePay.loadProducts("{\"coins_100\":0,\"no_ads\":1,\"vip\":2}");
        // With null the token stays unset, so any verification is held back until setAccountToken
        // is called.
        if (token != null) GooglePay.setAccountToken(token);
        // Runs queued main-looper work so the product query has finished before prices are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until Unity has got message number `index` (from 0) for method. */
    private String await(String method, int index) throws InterruptedException {
        // Polls up to 250 times with a 20 ms sleep, about five seconds of real time, because
        // replies from MockWebServer need wall-clock time as well as looper time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Locks the list while filtering, since messages may be added from another thread
            // during the scan.
            synchronized (UnityPlayer.messages) {
                // The index counts only this method's messages: await("OnPurchaseFail", 1) returns
                // the payload of the second failure, with the prefix cut off.
                Object[] m = UnityPlayer.messages.stream().filter(x -> x.startsWith("Managers|" + method + "|")).toArray();
                if (m.length > index) return ((String) m[index]).substring(("Managers|" + method + "|").length());
            }
            Thread.sleep(20);
        }
        // Times out with the full message list in the failure text; the return after fail is never
        // reached.
        fail("no " + method + " in " + UnityPlayer.messages);
        return null;
    }

    /**
     * Reads the stored pending records as a JSON array string, or null if nothing was ever
     * written.
     */
    private String tokens() {
        return activity.getSharedPreferences("purchases", Context.MODE_PRIVATE).getString("tokens", null);
    }

    /**
     * Builds a 200 response with the given JSON body.
     */
    private static MockResponse code(String body) {
        return new MockResponse().setBody(body);
    }

    @Test
    public void callsBeforeInitializeDoNothing() {
        GooglePay.loadProducts("{\"coins_100\":0}");
        GooglePay.pay("coins_100");
        GooglePay.restore();
        GooglePay.setAccountToken("s");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GooglePay.getPrice("coins_100"));
        // Before initialize, every call is ignored: no price and no message to Unity at all.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void pricesAndUnpaidStore() throws Exception {
        start("s");
        assertEquals("$0.99", GooglePay.getPrice("coins_100"));
        assertNull(GooglePay.getPrice("gems"));
        GooglePay.pay("gems");
        // An id missing from the billing products fails with the network reason.
        assertEquals("gems,network", await("OnPurchaseFail", 0));
        GooglePay.pay("coins_100");
        // With no flow purchase set, the billing flow ends as user_canceled.
        assertEquals("coins_100,user_canceled", await("OnPurchaseFail", 1));
        GooglePay.restore();
        assertEquals("", await("OnNotifyRestoreFinished", 0));
        // None of these paths reach the verification server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void verifiedPurchasesAreConsumedOrAcknowledged() throws Exception {
        start(null);
        Purchase coins = new Purchase("coins_100", "t0", Purchase.PurchaseState.PURCHASED, false);
        BillingClient.setFlowPurchase(coins);
        server.enqueue(code("{\"code\":0,\"iapEnv\":\"SANDBOX\"}"));
        GooglePay.pay("coins_100");
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase is stored but not sent while no account token exists; setting the token
        // triggers the request.
        assertEquals(0, server.getRequestCount()); // queued until the account token is known
        GooglePay.setAccountToken("session-1");
        // Revenue and currency come from the product (990000 micros gives 0.99 USD), and iapEnv is
        // copied from the server reply.
        assertEquals("{\"pId\":\"coins_100\",\"revenue\":0.99,\"currency\":\"USD\",\"iapEnv\":\"SANDBOX\"}",
                await("OnPurchaseSuccess", 0));
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/purchase/google/product/query", request.getPath());
        assertEquals("session-1", request.getHeader("X-SNB-SESSION-TOKEN"));
        assertEquals("Android/1.0", request.getHeader("X-CLIENT"));
        assertEquals("{\"productId\":\"coins_100\",\"purchaseToken\":\"t0\"}", request.getBody().readUtf8());

        int n = 1;
        for (String id : new String[]{"no_ads", "vip"}) {
            Purchase p = new Purchase(id, "t-" + id, Purchase.PurchaseState.PURCHASED, false);
            BillingClient.setFlowPurchase(p);
            server.enqueue(code("{\"code\":0,\"iapEnv\":\"PROD\"}"));
            GooglePay.pay(id);
            assertTrue(await("OnPurchaseSuccess", n++).contains("\"pId\":\"" + id + "\""));
            assertTrue(p.isAcknowledged());
        }
        // The subscription's success message carries revenue 0 and an empty currency, unlike the
        // in-app products.
        assertTrue(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1).contains("\"revenue\":0,\"currency\":\"\""));
        // The consumed coins are gone; the acknowledged no_ads comes back on restore.
        GooglePay.restore();
        await("OnNotifyRestoreFinished", 0);
        assertEquals("{\"pId\":\"no_ads\",\"revenue\":2.99,\"currency\":\"EUR\",\"iapEnv\":\"RESTORE\"}",
                await("OnPurchaseSuccess", 3));
        // Three purchase successes, one restore-finished message and one restored no_ads: vip is
        // not reported again on restore.
        assertEquals(5, UnityPlayer.messages.size());
        // Every record was verified, so the pending list is empty.
        assertEquals("[]", tokens());
    }

    @Test
    public void serverRejectionDropsTheRecord() throws Exception {
        start("s");
        BillingClient.setFlowPurchase(new Purchase("coins_100", "t1", Purchase.PurchaseState.PURCHASED, false));
        server.enqueue(code("{\"code\":40001002}"));
        GooglePay.pay("coins_100");
        assertEquals("coins_100,verify_invalid_product", await("OnPurchaseFail", 0));
        // A rejection code from the server removes the pending record instead of keeping it for
        // retry.
        assertEquals("[]", tokens());
    }

    @Test
    public void undecidedVerificationKeepsTheRecordForTheNextTrigger() throws Exception {
        start("s");
        BillingClient.setFlowPurchase(new Purchase("coins_100", "t2", Purchase.PurchaseState.PURCHASED, false));
        // The queued answers are HTTP 500, a body with no code, a dropped connection, then a
        // success.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(code("{\"message\":\"busy\"}"));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        server.enqueue(code("{\"code\":0}"));
        GooglePay.pay("coins_100");
        String[] expected = {"verify_network_error", "verify_unknown_server_error", "verify_network_error"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("coins_100," + expected[i], await("OnPurchaseFail", i));
            // After each undecided answer the record for t2 is still stored.
            assertEquals("[{\"productId\":\"coins_100\",\"purchaseToken\":\"t2\"}]", tokens());
            // Setting the account token again triggers another verification of the stored record.
            GooglePay.setAccountToken("s");
        }
        assertTrue(await("OnPurchaseSuccess", 0).contains("coins_100"));
        // One request per attempt: three failures and the final success.
        assertEquals(4, server.getRequestCount());
        assertEquals("[]", tokens());
    }

    @Test
    public void restoreReportsAcknowledgedAndVerifiesUnacknowledged() throws Exception {
        start("s");
        BillingClient.addOwnedPurchase(new Purchase("no_ads", "t3", Purchase.PurchaseState.PURCHASED, true));
        BillingClient.addOwnedPurchase(new Purchase("coins_100", "t4", Purchase.PurchaseState.PURCHASED, false));
        server.enqueue(code("{\"code\":0,\"iapEnv\":\"PROD\"}"));
        GooglePay.restore();
        // The acknowledged no_ads is reported from the store with iapEnv RESTORE and no server
        // call.
        assertTrue(await("OnPurchaseSuccess", 0).contains("\"pId\":\"no_ads\",\"revenue\":2.99,\"currency\":\"EUR\",\"iapEnv\":\"RESTORE\""));
        await("OnNotifyRestoreFinished", 0);
        assertTrue(await("OnPurchaseSuccess", 1).contains("\"pId\":\"coins_100\",\"revenue\":0.99"));
        // Only the unacknowledged coins purchase goes to the server, and its request carries token
        // t4.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("t4"));
    }
}
