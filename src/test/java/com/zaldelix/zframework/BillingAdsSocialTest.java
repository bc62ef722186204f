/*
 * Drives the launched activity's billing, interstitial, GameCircle and Facebook services and
 * checks the engine calls they cause, waiting with Engine.await or awaitCount. Services come from
 * the view's jniManager under their ZView keys. Engine.clear empties the record, so indices and
 * counts after it see only later calls. Main-looper work runs only when idle or idleFor advances
 * it.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelUtils;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.device.iap.PurchasingService;
import com.facebook.Request;
import com.zaldelix.zframework.ads.AdMarvelLifecycle;
import com.zaldelix.zframework.ads.interstitial.CycleSwitchInterstitial;
import com.zaldelix.zframework.ads.interstitial.ZAdInterstitial;
import com.zaldelix.zframework.billing.ZBillingManager;
import com.zaldelix.zframework.billing.ZBillingManager.HardcodeProductDescription;
import com.zaldelix.zframework.socialgamingnetwork.ZAmazonGameCircle;
import com.zaldelix.zframework.socialgamingnetwork.ZFacebook;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingAdsSocialTest extends LaunchedTest {

    /**
     * Only market.gold is priced in the store catalogue, though gold and silver are both
     * registered. That lets the tests tell store answers from hard-coded descriptions.
     */
    private ZBillingManager billingWithProducts() {
        PurchasingService.catalogue.put("market.gold", "$0.99");
        ZBillingManager billing = activity.view.billingManager;
        billing.addProduct("gold", new HardcodeProductDescription("market.gold", "0.99 USD", 100, "0.99", "USD"));
        billing.addProduct("silver", new HardcodeProductDescription("market.silver", "0.49 USD", 40, "0.49", "USD"));
        return billing;
    }

    @Test
    public void purchasesGoThroughTheStore() throws Exception {
        ZBillingManager billing = billingWithProducts();
        // Waiting for nativeOnPause and then clearing leaves only the calls caused by the restart,
        // which is expected to request product data again.
        controller.pause().stop();
        Engine.await("nativeOnPause()");
        Engine.clear();
        controller.start();
        Engine.await("productDataRequestCompleted()");
        // gold arrives with the catalogue's $0.99 rather than its hard-coded 0.99 USD. silver,
        // which is absent from the catalogue, sends nothing before completion.
        assertEquals(Arrays.asList("productDataReceived(gold, $0.99, 100, 0.99, USD)", "productDataRequestCompleted()"),
                Engine.calls());

        PurchasingService.paid.add("market.gold");
        String receipt = "{\"receiptId\":\"receipt-market.gold\",\"sku\":\"market.gold\",\"userId\":\"localUser\",\"marketplace\":\"US\"}";
        billing.purchase("gold");
        awaitCount("purchased(gold)", 1);
        // The receipt is the third call after the clear, behind the two product data calls.
        assertEquals("transactionReceiptArrived(" + receipt + ")", Engine.calls().get(2));
        assertEquals(Collections.singletonList("receipt-market.gold"), PurchasingService.fulfilled);

        // Restoring reports the owned gold again, so purchased(gold) reaches two.
        billing.restorePurchases();
        awaitCount("purchased(gold)", 2);
        awaitCount("restoreRequestCompleted()", 1);
    }

    @Test
    public void purchaseErrorsReachTheEngine() throws Exception {
        final ZBillingManager billing = billingWithProducts();
        // Nothing is paid, so gold is expected to end canceled. diamond was never added and fails
        // with Product not found.
        billing.purchase("gold");
        billing.purchase("diamond");
        // The second thread's gold request is expected to be refused with Purchase already active,
        // and silver to end canceled.
        Thread engine = new Thread(new Runnable() {
            public void run() {
                billing.purchase("silver");
                billing.purchase("gold");
            }
        });
        engine.start();
        engine.join();
        idle();
        awaitCount("purchaseCanceled(silver)", 1);
        assertEquals(1, count("purchaseCanceled(gold)"));
        assertEquals(1, count("purchaseRequestError(diamond, Product not found)"));
        assertEquals(1, count("purchaseRequestError(gold, Purchase already active)"));

        // Replacing gold with a description that holds only the SKU makes the next data request
        // end in productDataRequestError(Exception).
        billing.addProduct("gold", new ZBillingManager.ProductDescription("market.gold"));
        billing.requestProductsData();
        Engine.await("productDataRequestError(Exception)");
    }

    private CycleSwitchInterstitial adsAfterSetup() {
        CycleSwitchInterstitial ads = service(ZView.AdInterstitialJNIKey);
        ads.setup();
        return ads;
    }

    /**
     * The intent that show started builds the ad screen, and back must finish it.
     */
    private void showAndClose(CycleSwitchInterstitial ads, int kind) {
        assertTrue(ads.show(kind, false));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AdMarvelActivity.class, intent).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialsAreRequestedShownAndRequestedAgain() throws Exception {
        long start = System.currentTimeMillis();
        CycleSwitchInterstitial ads = adsAfterSetup();
        assertTrue(ads.isAvailable(ZAdInterstitial.FULLSCREEN_AD_INTERSTITIAL));
        assertFalse(ads.isAvailable(ZAdInterstitial.FULLSCREEN_AD_VIDEO));
        showAndClose(ads, ZAdInterstitial.FULLSCREEN_AD_INTERSTITIAL);
        Engine.await("nativeResumeGameAfterShow(1)");
        assertTrue(Engine.calls().indexOf("nativeStaticShown()") >= 0);
        assertTrue(ads.isAvailable(ZAdInterstitial.FULLSCREEN_AD_INTERSTITIAL));

        // Polls at most 1200 times, 10 ms apart. The check that follows needs at least ten seconds
        // since start, taken before setup, before the video ad is ready.
        for (int i = 0; i < 1200 && !ads.isAvailable(ZAdInterstitial.FULLSCREEN_AD_VIDEO); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(System.currentTimeMillis() - start >= 10000);
        assertTrue(ads.isAvailable(ZAdInterstitial.FULLSCREEN_AD_VIDEO));
        showAndClose(ads, ZAdInterstitial.FULLSCREEN_AD_VIDEO);
        Engine.await("nativeVideoShown(0.0)");
        assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_VIDEO, false));
        // Closing at once reported 0.0. Advancing the main looper eight seconds before closing
        // should report 100.0. Both closes resume the game, so nativeResumeGameAfterShow(2) is
        // counted twice.
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        Robolectric.buildActivity(AdMarvelActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().onBackPressed();
        Engine.await("nativeVideoShown(100.0)");
        awaitCount("nativeResumeGameAfterShow(2)", 2);
    }

    @Test
    public void switcherGoesRoundFromTheAdAfterTheLastShown() {
        // tried records every ad asked, in order, and works sets each ad's answer.
        final List<String> tried = new ArrayList<String>();
        final Map<String, Boolean> works = new HashMap<String, Boolean>();
        CycleSwitchInterstitial ads = new CycleSwitchInterstitial();
        for (final String name : new String[] {"a", "b", "c"}) {
            ads.add(new ZAdInterstitial() {
                public String name() {
                    return name;
                }

                public boolean show(int kinds, Map<String, String> siteIds) {
                    tried.add(name);
                    return works.get(name);
                }

                public boolean showSpecific(String specific, boolean force) {
                    tried.add(name);
                    return name.equals(specific) && works.get(name);
                }
            });
            works.put(name, true);
        }
        // Trace: a fails, so the first show asks a then b. The next show starts after b, at c. The
        // third goes round to a. That gives a, b, c, a.
        works.put("a", false);
        assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, (Map<String, String>) null));
        works.put("a", true);
        assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, (Map<String, String>) null));
        assertTrue(ads.show(ZAdInterstitial.FULLSCREEN_AD_ANY, (Map<String, String>) null));
        assertEquals(Arrays.asList("a", "b", "c", "a"), tried);
        // With b failing, only c can meet a request for b and c. The first call starts at b, after
        // a; the second starts at a, after c. The upper-case C and B expect names to match
        // regardless of case.
        works.put("b", false);

        tried.clear();
        assertTrue(ads.showSpecific("b, C", (Map<String, String>) null));
        assertTrue(ads.showSpecific("b, c", false));
        assertEquals(Arrays.asList("b", "c", "a", "b", "c", "a", "b", "c"), tried);

        assertTrue(ads.removeInterstitial("B"));
        assertFalse(ads.removeInterstitial("z"));
        assertEquals(2, ads.size());
    }

    @Test
    public void adsStayOffWhenDisabled() {
        ZActivities activities = service(ZView.ActivitiesJNIKey);
        // The switch reads the same whether asked through the activities service or the activity.
        assertTrue(ZAdInterstitial.isAdEnabled(activities));
        ZAdInterstitial.disableAds(activities);
        assertFalse(ZAdInterstitial.isAdEnabled(activity));
        ZAdInterstitial.enableAds(activities);
        assertTrue(ZAdInterstitial.isAdEnabled(activities));

        assertTrue(AdMarvelUtils.initialized);
        controller.pause().stop().destroy();
        assertFalse(AdMarvelUtils.initialized);

        // With PREFS_AD_DISABLED set before a new launch, AdMarvel stays uninitialized. Setting
        // the flag by hand then shows that destroying the disabled activity leaves it untouched.
        activity.getSharedPreferences("thieves", 0).edit().putBoolean("PREFS_AD_DISABLED", true).commit();
        ActivityController<ZActivity> disabled = Robolectric.buildActivity(ZActivity.class).setup();
        assertFalse(AdMarvelUtils.initialized);
        assertTrue(AdMarvelLifecycle.isDisabled());
        AdMarvelUtils.initialized = true;
        disabled.pause().stop().destroy();
        assertTrue(AdMarvelUtils.initialized);
        // isDisabled is static, so it is reset to keep the disabled state out of later tests.
        ReflectionHelpers.setStaticField(AdMarvelLifecycle.class, "isDisabled", false);
    }

    @Test
    public void gameCircleSignsInAndReportsProgress() throws Exception {
        ZAmazonGameCircle circle = service(ZView.GameNetworkJNIKey);
        assertTrue(Engine.calls().contains("nativeScorerSignedOut()"));
        final List<Object> heard = new ArrayList<Object>();
        circle.addCallback(new AmazonGamesCallback() {
            public void onServiceNotReady(AmazonGamesStatus status) {
                heard.add(status);
            }

            public void onServiceReady(AmazonGamesClient client) {
                heard.add(client);
            }
        });
        // The added callback is expected to hear an event carrying null and then the client, which
        // is kept for the score checks.
        controller.pause().resume();
        assertNull(heard.get(0));
        AmazonGamesClient client = (AmazonGamesClient) heard.get(1);

        // A report made while signed out returns false, yet after sign-in the engine receives
        // first with 50 steps, named by the last part of its id.
        ReflectionHelpers.setStaticField(ZAmazonGameCircle.class, "achievements", null);
        assertFalse(circle.reportAchievementPercent("com.game.first", 50));
        circle.signInButtonPressed();
        Engine.await("nativeUpdateAchievement({name=first, unlocked=false, currentSteps=50.0})");
        assertTrue(Engine.calls().contains("nativeScorerSignedIn()"));
        assertTrue(circle.isPlayerLoggedIn());

        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("com.game.second", "ach_second");
        map.put("com.game.third", "ach_third");
        map.put("com.game.fourth", "ach_fourth");
        ZAmazonGameCircle.setHackMap(map);
        assertEquals(3, circle.getLockedAchievementsCount());
        assertTrue(circle.reportAchievementPercent("com.game.second", 100));
        // Seven reports of 10 for third keep the locked count at 3; one more report of 20 brings
        // it to 2.
        for (int call = 3; call < 10; call++) {
            circle.reportAchievementPercent("com.game.third", 10);
        }
        assertEquals(3, circle.getLockedAchievementsCount());
        circle.reportAchievementPercent("com.game.third", 20);
        assertEquals(2, circle.getLockedAchievementsCount());
        ZAmazonGameCircle.addLeaderboard("com.game.weekly", "lb_weekly");
        // top has no mapping and is expected under its last id part, while weekly goes to
        // lb_weekly.
        circle.reportScoreForCategory(500, "com.game.top");
        circle.reportScoreForCategory(300, "com.game.weekly");
        assertEquals(Long.valueOf(500), client.getLeaderboardsClient().bestScores.get("top"));
        assertEquals(Long.valueOf(300), client.getLeaderboardsClient().bestScores.get("lb_weekly"));
        try {
            circle.reportAchievementUnlock("com.game.first");
            fail();
        } catch (RuntimeException expected) {
        }

        // The queued runnable holds the GL thread, so sign-in is pressed and the activity paused
        // before the result can reach the engine. After the clear and the release,
        // nativeScorerSignedIn must still arrive; a second sign-in after resume makes two.
        final CountDownLatch glThreadHeld = new CountDownLatch(1);
        activity.view.queueEvent(new Runnable() {
            public void run() {
                try {
                    glThreadHeld.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        circle.signInButtonPressed();
        controller.pause();
        Engine.clear();
        glThreadHeld.countDown();
        Engine.await("nativeScorerSignedIn()");
        controller.resume();
        circle.signInButtonPressed();
        awaitCount("nativeScorerSignedIn()", 2);
    }

    @Test
    public void facebookLogsInAndLoadsTheGraph() throws Exception {
        Request.graph.put("me", user("1", "Ann", "01/02/1990", "female"));
        Request.graph.put("2", user("2", "Bob", null, null));
        Request.graph.put("3", user("3", "Cid", null, null));
        Request.friends.addAll(Arrays.asList("2", "3"));
        ZFacebook facebook = service(ZView.FacebookJNIKey);

        facebook.requestToken(false);
        assertFalse(facebook.isTokenCached());
        facebook.login();
        // Awaited by prefix because the token text is not known beforehand. The full call is then
        // reused to expect an identical one from the cached token.
        Engine.await("onLoggedIn(token");
        Engine.await("userInfoLoaded(1, Ann, 01/02/1990, female)");
        Engine.await("friendsListLoaded([{id=2, name=Bob}, {id=3, name=Cid}])");
        assertTrue(facebook.isTokenCached());
        String loggedIn = calls("onLoggedIn").get(0);
        facebook.requestToken(false);
        awaitCount(loggedIn, 2);

        Engine.clear();
        facebook.requestUserInfo();
        facebook.requestUserData("2");
        // 99 is not in the graph and loads as null. An invite with a to list is sent to 2 and 3;
        // one without parameters ends in inviteError.
        facebook.requestUserData("99");
        facebook.inviteFriends("Join", "Play with me", Collections.singletonMap("to", "2,3"));
        facebook.inviteFriends("Join", "Play with me", null);
        Engine.await("userInfoLoaded(1, Ann");
        Engine.await("userDataLoaded(2, Bob)");
        Engine.await("userDataLoaded(99, null)");
        Engine.await("inviteSent([2, 3])");
        Engine.await("inviteError()");

        // After logout the token is gone, data loads as null, and no onLoggedIn has followed since
        // the clear.
        facebook.logout();
        assertTrue(Engine.calls().contains("onLoggedOut()"));
        assertFalse(facebook.isTokenCached());
        facebook.requestUserData("2");
        Engine.await("userDataLoaded(2, null)");
        assertFalse(Engine.calls().toString().contains("onLoggedIn"));
    }

    private static Map<String, Object> user(String id, String name, String birthday, String gender) {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("name", name);
        user.put("birthday", birthday);
        user.put("gender", gender);
        return user;
    }
}
