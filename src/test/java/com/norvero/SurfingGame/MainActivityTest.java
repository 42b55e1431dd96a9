/*
 * Drives MainActivity under Robolectric the way a player's device would launch it, with each test
 * calling the activity's methods as the Unity scripts would and then checking what reaches
 * Android, the ad platform, billing, analytics and Unity. Before every test the static Unity
 * message list is cleared and a fresh activity is launched from the manifest's launcher intent.
 * Work that MainActivity posts to the main looper (platform handler messages, the server-time
 * answer) runs only when idle() is called, so each such call is followed by idle() before anything
 * is checked. Results are read back through Robolectric shadows (log tags, toasts, started
 * activities, alarms, notifications) and through UnityPlayer.messages.
 */
package com.norvero.SurfingGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the game as Android does and plays the Unity scripts' part by calling MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * What Unity receives when the small full-screen ad closes, in the "object.method(arg)" form
	 * UnityPlayer.messages keeps, with an empty argument.
	 */
	private static final String AD_CLOSED = "Platform.HideFullScreenSmallFromAndroid()";

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// The list is static, so without clearing it messages from an earlier test would still be
		// counted by this one.
		UnityPlayer.messages.clear();
		activity = start();
	}

	/** Starts the manifest's launcher activity, then runs the work it queued. */
	private MainActivity start() {
		// Launching through the package's launch intent also checks that the manifest still names
		// MainActivity as the launcher.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible; queued main-thread
		// work still waits for idle().
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs everything queued on the main looper, including the platform handler's show and
		// hide requests and the posted server-time answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The shown placeholder whose text is exactly this, or null. */
	private TextView shown(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches text that merely contains the search text, ignoring case,
		// so the exact comparison below narrows the match; isShown() drops placeholders that were
		// hidden by setting them GONE but still sit in the view tree.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text) && view.isShown()) {
				return (TextView) view;
			}
		}
		return null;
	}

	@Test
	public void launchShowsUnityUnderFakeLoadingInLandscapeWithScreenOnAndAdsStarted() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// Child 0 is the Unity view and child 1 the loading screen drawn over it.
		assertTrue(content.getChildAt(1).isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(activity, Platform.getActivity());
		assertTrue(activity.internalIsFulScreenSmallReady());
	}

	@Test
	public void lifecycleReachesUnityAnalyticsAndAdPlatform() {
		// get(0) requires the analytics session start to be the first thing logged under that tag
		// after launch.
		assertEquals("session start YOUR_FLURRY_API_KEY", logs("FlurryAgent").get(0));
		assertTrue(logs("UnityPlayer").contains("resume"));
		// Destroy has to reach every listener: Unity quits, the analytics session ends, billing
		// disconnects and the platform drops its activity, so getActivity() is null afterwards.
		controller.pause().stop().destroy();
		assertTrue(logs("UnityPlayer").containsAll(List.of("pause", "quit")));
		assertTrue(logs("FlurryAgent").contains("session end"));
		assertTrue(logs("Platform").containsAll(List.of("onPause", "onStop", "onDestroy")));
		assertTrue(logs("InAppBillingService").contains("disconnected"));
		assertNull(Platform.getActivity());
	}

	@Test
	public void featureViewAndFullScreenAdShowAndHide() {
		activity.internalShowFeatureView();
		idle();
		TextView featureView = shown("Ad");
		// The gravity is whatever the show request carried as its message object, so this checks
		// that the activity hands over Var's bottom-centre value.
		assertEquals(Var.FEATURE_VIEW_RECT_BOTTOM_CENTER, ((FrameLayout.LayoutParams) featureView.getLayoutParams()).gravity);
		activity.internalHideFeatureView();
		idle();
		assertNull(shown("Ad"));

		activity.internalShowFullScreenSmall();
		idle();
		assertTrue(activity.internalIsFullScreenSmallShowing());
		activity.internalHideFullScreenSmall();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		activity.internalShowFullScreenExitSmall();
		idle();
		assertTrue(shown("Exit ad") != null && activity.internalIsFullScreenSmallShowing());
		// Hiding the ad by a direct call must not tell Unity it closed; only back and tap do, as
		// the next test shows.
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void backAndTapCloseTheAdAndTellUnity() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With no ad showing, back sends nothing to Unity.
		assertTrue(UnityPlayer.messages.isEmpty());

		activity.internalShowFullScreenSmall();
		idle();
		// True means the key press was used up by closing the ad.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(List.of(AD_CLOSED), UnityPlayer.messages);

		activity.internalShowFullScreenSmall();
		idle();
		// The click runs the platform's tap listener synchronously, which hides the view and calls
		// the close listener, so no idle() is needed before the checks.
		shown("Full-screen ad").performClick();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(List.of(AD_CLOSED, AD_CLOSED), UnityPlayer.messages);
	}

	@Test
	public void adsFreeIsKeptAcrossLaunchesAndDropsShows() {
		activity.setAdsFree(true);
		// A second launch builds a new activity, so the ads-free flag has to be read back from
		// storage, and with it set the small full-screen ad reports not ready and all three show
		// calls display nothing.
		activity = start();
		assertTrue(activity.internalIsAdsFree());
		assertFalse(activity.internalIsFulScreenSmallReady());
		activity.internalShowFeatureView();
		activity.internalShowFullScreenSmall();
		activity.internalShowFullScreenExitSmall();
		idle();
		assertNull(shown("Ad"));
		assertFalse(activity.internalIsFullScreenSmallShowing());
	}

	@Test
	public void hideFakeLoadingAndTimeLeft() {
		View fakeLoading = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		activity.internalHideFakeLoading();
		idle();
		assertEquals(View.GONE, fakeLoading.getVisibility());
		// the stand-in's small full-screen ad is ready at once
		assertEquals(-1, activity.internalGetTimeLeft());
	}

	@Test
	public void moreGamesShowsThePlatformPage() {
		activity.internalMoreGames();
		idle();
		shown("More games").performClick();
		assertNull(shown("More games"));
	}

	@Test
	public void ratingOpensTheStorePageOrToastsWhenNoneOpens() {
		activity.internalRating();
		idle();
		// By default Robolectric records any started intent, so the store page's market URI can be
		// read back.
		assertEquals("market://details?id=com.norvero.SurfingGame", shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checking on, startActivity throws when no installed activity resolves the
		// intent, which must lead to the "Market Not Work" toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidPurchaseTellsUnityTheAmountAndUnpaidGrantsNothing() {
		// Marks coin_499 paid once; consuming it on the first purchase removes that mark, so the
		// second buy of the same product is unpaid and adds no message.
		InAppBillingService.setPaid("coin_499");
		buy("coin_499");
		// The argument is "sku:amount", the amount being MainActivity.coinCount at the product's
		// index in coinSkus.
		assertEquals(List.of("Platform.PurchaseSuccessFromAndroid(coin_499:13000)"), UnityPlayer.messages);
		buy("coin_499");
		assertEquals(1, UnityPlayer.messages.size());

		// An id missing from coinSkus starts no purchase screen at all.
		activity.internalBilling("no_such_sku");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Request code 1 is not PurchaseHelper.REQUEST_PURCHASE (10001), so this result must grant
		// nothing.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(1, UnityPlayer.messages.size());
	}

	private void buy(String sku) {
		activity.internalBilling(sku);
		idle();
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		// The purchase screen's intent carries the product id as its "sku" extra.
		assertEquals(sku, purchase.intent.getStringExtra("sku"));
		// Delivers a result under the request code the intent was started with, which sends it to
		// the activity's onActivityResult.
		shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void serverTimeIsLocalSecondsAfterLaunchAndSystemTimeIsEpochSeconds() {
		long now = System.currentTimeMillis() / 1000;
		// A delta of 2 seconds allows for the clock ticking between the two reads.
		assertEquals(now, activity.internalGetSystemTime(), 2);
		// Server time is expected to be local epoch seconds, i.e. UTC seconds plus the zone
		// offset: in a zone two hours ahead of UTC the offset is 7200, so the expectation is now +
		// 7200.
		assertEquals(now + DGlobalPrefences.GetTimeZoneOffsetSecond(), activity.internalGetServerTime(), 2);
	}

	@Test
	public void dailyBonusIsTakenOnceADay() {
		// Day 20000 plus one hour, so time / 86400 gives day 20000.
		DGlobalPrefences.serverTime = 20000 * 86400L + 3600;
		activity.internalSetBonusCount();
		activity.internalSetBonusCount();
		// Two calls on day 20000 record one bonus, and zero days have passed since it.
		assertEquals(1, activity.internalGetBonusAlreadyGet());
		assertEquals(0, activity.internalGetBonusCount());

		// One day later the same arithmetic gives day 20001, one day since the last bonus, and a
		// new call raises the total to 2.
		DGlobalPrefences.serverTime += 86400;
		assertEquals(1, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(2, activity.internalGetBonusAlreadyGet());
	}

	@Test
	public void analyticsEventsAreLoggedWithTheirParameters() {
		activity.flurryLogEvent("race");
		activity.flurryLogEventMap("buy", "item", "board");
		// A map with the single entry item=board prints as "{item=board}" after the event name.
		assertTrue(logs("FlurryAgent").containsAll(List.of("event race", "event buy {item=board}")));
	}

	@Test
	public void shareSendsTheImageOrTextWithTheStoreLinkWhenTheFileIsMissing() throws Exception {
		File image = File.createTempFile("score", ".png");
		activity.shareImage(image.getPath(), "", 10);
		// The share intent is wrapped in a chooser, so the real one is read from its EXTRA_INTENT
		// extra.
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", shared.getType());
		assertEquals(Uri.fromFile(image), shared.getParcelableExtra(Intent.EXTRA_STREAM));

		// A path that does not exist switches the share to plain text built from the prefix, the
		// quoted game name, the score and the store link.
		activity.shareImage(image.getPath() + ".missing", "Hi! ", 1234);
		shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", shared.getType());
		String text = shared.getStringExtra(Intent.EXTRA_TEXT);
		// The text is the failure message, so a failing run shows what was actually sent.
		assertTrue(text, text.startsWith("Hi! \"Surfing Game\"") && text.contains("My best score is 1234,")
				&& text.contains("details?id=com.norvero.SurfingGame&referrer"));
	}

	@Test
	public void toastsShowTheirTextAndNullShowsNothing() {
		activity.showToastLong("long");
		idle();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		activity.showToastShort("short");
		idle();
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		activity.showToastShort(null);
		activity.showToastLong(null);
		idle();
		// Null text must show no toast, so the count stays at the two shown above.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void deviceInfo() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1536 shifted left by 20 is 1536 MiB in bytes (1610612736), and getPhoneMemory is
		// expected to report it back as 1536.
		memory.availMem = 1536L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// A fresh launch runs after the shadow already holds the memory figure.
		activity = start();
		assertEquals(1536, activity.getPhoneMemory());
		assertEquals(Build.MODEL, activity.getModel());
		assertEquals(Build.VERSION.SDK_INT, activity.getAPILevel());
		assertTrue(activity.CheckNetworkAccess());
		// A null active network must make the access check fail.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.CheckNetworkAccess());
	}

	@Test
	public void notificationSettingIsKeptAcrossLaunches() {
		activity.setNotificationStatus(false);
		activity = start();
		assertFalse(activity.isNotificationOn());
	}

	@Test
	public void notificationAlarmsArePostedAndNoneWhenOff() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		activity.setNotificationAlarm();
		// Calling twice must still leave one alarm per id, three in all, not six.
		activity.setNotificationAlarm();
		List<Integer> ids = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
			ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1));
		}
		assertEquals(List.of(0, 2, 4), ids);

		// Hands the id-2 alarm's intent straight to the receiver, which must post a notification
		// under id 2 with MyReceiver.text[2] that opens MainActivity.
		new MyReceiver().onReceive(app, shadowOf(alarms.getScheduledAlarms().get(1).operation).getSavedIntent());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(2);
		assertEquals("Surfing Game", shadowOf(posted).getContentTitle());
		assertEquals(MyReceiver.text[2], shadowOf(posted).getContentText());
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		activity.setNotificationStatus(false);
		// With notifications off, scheduling again must cancel every alarm and clear the
		// notification already posted.
		activity.setNotificationAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
