package com.utils.sdk.yunbu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.pelmenix.gloryofthrones.GameHarness;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.base.AresInitListener;
import com.zeus.sdk.base.AresPlatform;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.UserExtraData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * Drives YunbuSDK through the fake AresPlatform and AresAnalyticsAgent and checks what reaches the
 * engine, toasts and analytics. Login, logout, pay and exit are called from the engine side, and
 * the platform then answers through the listener that YunbuSDK registered at init. The platform is
 * a singleton that lasts across tests, so its pay answer is reset after each one. Manifest
 * meta-data and the package manager's resolvers decide the switches and the outside apps.
 */
public class YunbuSDKTest extends GameHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void answerUnpaidAgain() {
        // Only platformAnswersAreRoutedByCode sets a paid answer; resetting it keeps later tests
        // on the failing path.
        AresPlatform.getInstance().answerPaid(false);
    }

    /** What the platform answers through when its own screens act (logout, account switch). */
    private AresInitListener platformListener() {
        return ReflectionHelpers.getField(AresPlatform.getInstance(), "listener");
    }

    @Test
    public void loginLogoutPayAndExitReachEngine() {
        startGame();
        idle();
        // Init runs during startGame, and its toast appears once the main looper has run.
        assertTrue(ShadowToast.showedToast("初始化成功"));
        YunbuSDK.call_login();
        awaitEngine("YunbuSDK.LoginCallBack(");
        YunbuSDK.call_logout();
        awaitEngine("YunbuSDK.LogoutCallBack()");
        YunbuSDK.call_pay("order-1", "gems100", "Gems", "100 gems", 600, 100, "extra");
        // With the default unpaid answer, the engine gets false and a toast is shown.
        awaitEngine("YunbuSDK.CallPayResult(false)");
        assertTrue(ShadowToast.showedToast("支付失败"));
        YunbuSDK.call_exit();
        awaitEngine("YunbuSDK.ShowExitGame()");
    }

    @Test
    public void platformAnswersAreRoutedByCode() {
        startGame();
        AresInitListener listener = platformListener();
        listener.onLogout();
        // A logout coming from the platform's own screens is followed here by an account switch.
        listener.onSwitchAccount(new AresToken("u2", "t2"));
        awaitEngine("YunbuSDK.SwitchAccountCallBack(u2, t2)");
        // The platform's logout alone does not reach the engine as LogoutCallBack.
        assertFalse(engineLog().contains("LogoutCallBack"));
        // Code 5 with a null token still ends in a LoginCallBack to the engine.
        listener.onLoginResult(5, null);
        awaitEngine("YunbuSDK.LoginCallBack(");
        // Clears the init toast from startGame so the checks below see only the retry's toasts.
        ShadowToast.reset();
        listener.onInitResult(2, "network down");
        idle();
        assertTrue(ShadowToast.showedToast("初始化失败"));
        assertFalse(ShadowToast.showedToast("初始化成功"));
        // After a failed init, a retry runs within five seconds of looper time and this time
        // succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowToast.showedToast("初始化成功"));
        AresPlatform.getInstance().answerPaid(true);
        YunbuSDK.call_pay("order-2", "gems100", "Gems", "100 gems", 600, 100, "extra");
        awaitEngine("YunbuSDK.CallPayResult(true)");
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void extraDataParsesRoleFieldsExceptOnServerChoice() {
        startGame();
        // With type 1 only the server fields are taken: the role ID stays null and the seventh
        // argument, which is not a number, is never parsed.
        YunbuSDK.SubmitExtraData(1, "s1", "North", "r9", "Ragnar", "5", "not a number", "0", "x", "y");
        UserExtraData chosen = AresPlatform.getInstance().getExtraData();
        assertEquals("s1", chosen.getServerID());
        assertNull(chosen.getRoleID());
        // With type 4 the seventh argument is parsed as an int, 250, and the ninth as a long,
        // 1700000000.
        YunbuSDK.SubmitExtraData(4, "s1", "North", "r9", "Ragnar", "6", "250", "2", "1700000000", "1700000100");
        UserExtraData levelUp = AresPlatform.getInstance().getExtraData();
        assertEquals(250, levelUp.getMoneyNum());
        assertEquals(1700000000L, levelUp.getRoleCreateTime());
    }

    @Test
    public void analyticsEventsGoOutInOrder() {
        startGame();
        // The records list is static, so it is cleared before this test's events are sent.
        AresAnalyticsAgent.getRecords().clear();
        YunbuSDK.StartSetEvent("battle");
        YunbuSDK.SetEventAtt("result", "win");
        YunbuSDK.SendEvent();
        // SendEvent leaves the pending name and attributes in place, so the value event repeats
        // "battle {result=win}".
        YunbuSDK.SendEventValue(3);
        YunbuSDK.SendCountEvent("open");
        // The amount strings are parsed to doubles, so "6.00" is recorded as 6.0.
        YunbuSDK.RecordPay("6.00", "60");
        YunbuSDK.SetPlayerLevel(12);
        assertEquals(Arrays.asList("event battle {result=win}", "value battle {result=win} 3", "event open",
                "pay 6.0 60.0 9", "level 12"), AresAnalyticsAgent.getRecords());
    }

    @Test
    public void switchesChannelAndTestEnvComeFromManifest() {
        startGame();
        assertEquals("YUNBU", YunbuSDK.GetChannelName());
        assertFalse(YunbuSDK.CheckIsTestEnv());
        assertFalse(YunbuSDK.CheckSwtich_ShowLogin());
        // Meta-data is read on each call, so a string "true" put here turns the switch on at once.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("showLogin", "true");
        assertTrue(YunbuSDK.CheckSwtich_ShowLogin());
        assertFalse(YunbuSDK.CheckSwtich_ShowGet());
    }

    @Test
    public void qqAndMarketOpenOnlyWhereAnAppTakesThem() {
        startGame();
        YunbuSDK.GoToQQChat("12345");
        // With no app able to take the chat link, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=12345"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "Chat";
        // Registering a resolver for the exact QQ chat URI makes an app available for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chat, qq);
        YunbuSDK.GoToQQChat("12345");
        assertEquals(chat.getData(), shadowOf(app).getNextStartedActivity().getData());
        YunbuSDK.GoToMarket();
        YunbuSDK.useRedemptionCode("GIFT2026");
        idle();
        // Nothing is registered for the market or redemption intents, so neither starts an
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
