/*
 * Drives the main battery screen under Robolectric. Each test seeds the static Storage log through
 * log(), opens BatteryDiaryActivity and reads back the graph bitmap, statistic texts, started
 * intents and dialogs. Storage and Prefs hold their state in statics, so resetStatics empties them
 * before each test and pins the default time zone, which restoreZone puts back. Timestamps are
 * measured back from now, which is fixed when the test instance is created. The graph is checked
 * by counting day ticks in its pixels rather than by comparing whole images.
 */
package com.alleto.batterydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final long HOUR = Storage.ONE_HOUR;
    static final int AC = EnergyItem._CHARGING | EnergyItem._CHARGING_AC;

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixed once per test instance, so every logged item and every expected offset uses the same
     * clock.
     */
    final long now = System.currentTimeMillis();
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void resetStatics() {
        // These statics outlive one test, so the log, scroll offset, reboot flag, technology and
        // widget style are reset here. The zone offset below is (36 - whole UTC hours into the
        // day) % 24 hours: for example, 10 hours in gives 2 hours, which puts the local clock
        // between 12 and 13.
        Storage.energyItems.clear();
        Storage.offsetTimeX = 0;
        Storage.startingAfterReboot = false;
        Storage.technology = "";
        Prefs.WidgetType = 0;
        // A whole-hour zone where it is now past noon, so no local midnight lies within a pixel of the graph's edges.
        TimeZone.setDefault(new SimpleTimeZone((int) ((36 - now % Storage.ONE_DAY / HOUR) % 24 * HOUR), "Noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    void log(int level, int charging, double hoursAgo, int voltage) {
        // Temperature 315 is shown as 31.5 ℃ and the voltage is in millivolts; hoursAgo may be
        // fractional, so 0.5 places the item half an hour before now.
        Storage.addItem(new EnergyItem(level, charging, now - (long) (hoursAgo * HOUR), 315, voltage), context);
    }

    /** A discharge from 90 to 50 %, then a mains charge from 50 to 80 %. */
    void logDischargeThenCharge() {
        // Rows are {level, hours ago}: levels fall 5 % an hour from 90 to 70, then 10 % each half
        // hour down to 50.
        double[][] items = {{90, 9}, {85, 8}, {80, 7}, {75, 6}, {70, 5}, {60, 4.5}, {50, 4}};
        for (double[] item : items) log((int) item[0], 0, item[1], 4000);
        // The charge rises 10 % an hour, and its last item carries 4150 mV, the voltage the screen
        // then shows.
        log(50, AC, 3.5, 4000);
        log(60, AC, 2.5, 4000);
        log(70, AC, 1.5, 4000);
        log(80, AC, 0.5, 4150);
    }

    static String text(BatteryDiaryActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Bitmap graph(BatteryDiaryActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
    }

    /** Clicks the button that shows the given word, as a user would. */
    static void click(BatteryDiaryActivity a, int stringId) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches the string in any view under the decor view. Exactly one match
        // is required, so a word shared by two views fails the test instead of clicking the wrong
        // one.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        // Each call removes and returns the next recorded activity start, so successive calls see
        // successive intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static BatteryDiaryActivity open() {
        BatteryDiaryActivity a = Robolectric.setupActivity(BatteryDiaryActivity.class);
        idle();
        return a;
    }

    /** Day ticks: runs of grid pixels, longer than an hour tick, that stand on the date strip's border. */
    static int dayTicks(Bitmap bmp) {
        int ticks = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            int run = 0;
            // Stops one row short so that y + 1 stays inside the bitmap.
            for (int y = 0; y < bmp.getHeight() - 1; y++) {
                int pixel = bmp.getPixel(x, y);
                // border is true for a pixel not in the strip colour whose lower neighbour is in
                // it, which is the strip's top edge.
                boolean border = pixel != Storage.colorPasekPodWykresem && bmp.getPixel(x, y + 1) == Storage.colorPasekPodWykresem;
                // run counts the grid pixels directly above y, because it is updated only after
                // this check. Runs of 7 to 19 count as day ticks, so a run of 4 or one of 20 or
                // more is skipped.
                if (border && run >= 7 && run < 20) ticks++;
                run = pixel == Storage.colorSiatka ? run + 1 : 0;
            }
        }
        return ticks;
    }

    @Test
    public void opensWithTheGraphAndEmptyStatistics() {
        BatteryDiaryActivity a = open();

        Bitmap bmp = graph(a);
        // The graph is K.width wide and a quarter of K.height high; its top middle shows the
        // background, and one day tick marks the opening scale.
        assertEquals(K.width, bmp.getWidth());
        assertEquals(K.height / 4, bmp.getHeight());
        assertEquals(Storage.colorTlo, bmp.getPixel(bmp.getWidth() / 2, 2));
        assertEquals(1, dayTicks(bmp));
        for (int id : new int[] {R.id.textView5, R.id.textView5sr, R.id.textView5max, R.id.textView11, R.id.textView12max,
                R.id.textView13, R.id.textView14sr, R.id.textView15max, R.id.textView13USB, R.id.textView14srUSB,
                R.id.textView15maxUSB, R.id.czasDoNaladowaniaId, R.id.czasMaksymalnyPracyId, R.id.Voltage,
                R.id.Temperature, R.id.Technology}) {
            assertEquals("---", text(a, id));
        }
        // The charge counts carry the ">" prefix even for an empty log.
        assertEquals(">0", text(a, R.id.textView6));
        assertEquals(">0", text(a, R.id.textView8USB));
    }

    @Test
    public void fillsTheStatisticsFromTheLog() {
        logDischargeThenCharge();
        Storage.technology = "Li-ion";
        BatteryDiaryActivity a = open();

        // Minimum, mean and maximum discharge read -10, -14 and -20 %/h, and the charge mean of 10
        // %/h matches the 50→60→70→80 steps an hour apart.
        assertEquals("-10.00", text(a, R.id.textView5));
        assertEquals("-14.00", text(a, R.id.textView5sr));
        assertEquals("-20.00", text(a, R.id.textView5max));
        assertEquals("10.00", text(a, R.id.textView13sr));
        assertEquals("---", text(a, R.id.textView13USB));
        // The log covers less than a day, so the week and month figures stay empty.
        assertEquals("---", text(a, R.id.textView11));
        assertEquals("---", text(a, R.id.textView14));
        // One mains charge and no USB charge, each shown with ">".
        assertEquals(">1", text(a, R.id.textView6));
        assertEquals(">0", text(a, R.id.textView6USB));
        assertEquals(a.getString(R.string.czasDoNaladowania), text(a, R.id.ladowanieRozladowanieTytul));
        // From 80 % at 10 %/h, the last 20 % takes 2 hours, shown as 2:00.
        assertEquals("2:00", text(a, R.id.czasDoNaladowaniaId));
        // 7:08 matches 100 % at the mean 14 %/h: 7.14 h, or 7 h 8.6 min with the minutes cut.
        assertEquals("7:08", text(a, R.id.czasMaksymalnyPracyId));
        assertEquals("4.15 V", text(a, R.id.Voltage));
        // 315 tenths of a degree give 31.5 ℃, and 31.5 × 9 / 5 + 32 = 88.7 ℉.
        assertEquals("31.5 ℃ (88.7 ℉)", text(a, R.id.Temperature));
        assertEquals("Li-ion", text(a, R.id.Technology));
    }

    @Test
    public void estimatesFollowTheLastItem() {
        double[][] items = {{90, 9}, {85, 8}, {80, 7}, {75, 6}, {70, 5}, {60, 4.5}, {50, 4}};
        for (double[] item : items) log((int) item[0], 0, item[1], 4000);
        BatteryDiaryActivity a = open();
        assertEquals(a.getString(R.string.czasDoRozladowania), text(a, R.id.ladowanieRozladowanieTytul));
        // After a discharge the title switches to time to discharge; 50 % at the mean 14 %/h lasts
        // 3.57 h, shown as 3:34.
        assertEquals("3:34", text(a, R.id.czasDoNaladowaniaId));

        // A 99 % item on mains, picked up by the refresh, replaces the estimate with the charged
        // text.
        log(99, AC, 0, 4200);
        click(a, R.string.odswiez);
        assertEquals(a.getString(R.string.naladowana), text(a, R.id.czasDoNaladowaniaId));
    }

    @Test
    public void timeIsShownAsDaysHoursAndPaddedMinutes() {
        // A charge from 60 to 80 % over 25 h 1.5 min leaves 20 % to go: the same time again.
        log(40, 0, 40, 4000);
        log(40, 0, 39, 4000);
        // The charge run starts at 45 % with the mains flag; the 60 % item lies 25 h 1.5 min
        // before the 80 % one.
        log(45, AC, 38, 4000);
        log(60, AC, 0.5 + 25 + 1.5 / 60, 4000);
        log(70, AC, 3, 4000);
        log(80, AC, 0.5, 4000);
        BatteryDiaryActivity a = open();
        // 25 h 1.5 min reads as 1 day, 1 hour and 01 minutes: the hour is unpadded, the minutes
        // have two digits and the half minute is cut.
        assertEquals("1 " + a.getString(R.string.dzien) + " 1:01", text(a, R.id.czasDoNaladowaniaId));
    }

    @Test
    public void scaleButtonsRedrawAtTheirScaleInBold() {
        BatteryDiaryActivity a = open();
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        int[] days = {1, 3, 7, 2}; // at 14 days the long ticks mark weeks
        // Going from the last button to the first makes every click change the scale, since the
        // screen opens showing one day tick, as button1's scale does.
        for (int i = buttons.length - 1; i >= 0; i--) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(days[i], dayTicks(graph(a)));
            for (int b = 0; b < buttons.length; b++) {
                Typeface face = ((Button) a.findViewById(buttons[b])).getTypeface();
                // Only the clicked button is bold; a null typeface counts as not bold.
                assertEquals(b == i, face != null && face.isBold());
            }
        }
    }

    void drag(View view, float fromX, float toX) {
        // Sends a down, a move and an up at y = 10, 20 ms apart, then advances the main looper 10
        // ms so work posted by the gesture runs before the caller reads the offset or the graph.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void draggingMovesTheGraphBetweenTheFirstItemAndNow() {
        // The first item is 72 hours old, so with a one-day window the offset can fall to -(72 -
        // 24) = -48 hours at most.
        log(80, 0, 72, 4000);
        log(60, 0, 1, 4000);
        BatteryDiaryActivity a = open();
        ImageView view = (ImageView) a.findViewById(R.id.imageView1);
        Bitmap before = graph(a);

        drag(view, 100, 200);
        // A 100-pixel drag to the right moves the offset back by 100 pixels' worth of time at one
        // day per view width, within a minute.
        assertEquals(-100.0 * Storage.ONE_DAY / view.getWidth(), Storage.offsetTimeX, Storage.ONE_MINUTE);
        assertNotSame(before, graph(a));

        // A drag far past the first item stops at -48 hours, within a second.
        drag(view, 0, 100000);
        assertEquals(-(now - Storage.energyItems.get(0).timeStamp - Storage.ONE_DAY), Storage.offsetTimeX, 1000);

        // Leftward drags move the view toward now and stop at 0, never ahead of it.
        drag(view, 300, 0);
        drag(view, 300, 0);
        drag(view, 300, 0);
        assertEquals(0, Storage.offsetTimeX);
    }

    @Test
    public void offsetStaysAtNowWhileTheLogIsShorterThanTheScale() {
        log(80, 0, 5, 4000);
        // With a single item 5 hours old, a shift of -1000 leaves the offset at 0.
        Storage.addOffsetTimeX(-1000, 1, 320);
        assertEquals(0, Storage.offsetTimeX);
    }

    @Test
    public void refreshReturnsToNowWithNewStatistics() {
        log(80, 0, 72, 4000);
        log(60, 0, 1, 4000);
        BatteryDiaryActivity a = open();
        drag(a.findViewById(R.id.imageView1), 100, 200);
        Bitmap before = graph(a);
        // This item is logged after opening, so it is not on screen until the refresh.
        log(55, 0, 0, 3900);

        click(a, R.string.odswiez);
        // The refresh resets the scroll, draws a new bitmap and shows the new voltage, 3900 mV as
        // "3.90 V".
        assertEquals(0, Storage.offsetTimeX);
        assertNotSame(before, graph(a));
        assertEquals("3.90 V", text(a, R.id.Voltage));
    }

    @Test
    public void batteryBroadcastRefreshesFiveSecondsLater() {
        log(80, 0, 1, 4000);
        BatteryDiaryActivity a = open();
        log(79, 0, 0, 3900);

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // The broadcast only schedules the refresh: after 4.9 s the old 4.00 V still shows, and
        // 0.1 s later the new 3.90 V item does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals("4.00 V", text(a, R.id.Voltage));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("3.90 V", text(a, R.id.Voltage));
    }

    @Test
    public void promoButtonsHideInstalledAppsAndOpenTheStore() {
        for (String pkg : new String[] {"com.alleto.gemtris", "com.alleto.boomballonspro"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            // Installing two packages in the shadow package manager hides their promo buttons; the
            // third button, whose package is absent, stays visible and opens a market details
            // intent.
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        BatteryDiaryActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.imageButtonGemtris).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imageButtonBoom).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageButtonDataGuard).getVisibility());

        a.findViewById(R.id.imageButtonDataGuard).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.alleto.dataguardlite", market.getDataString());
    }

    @Test
    public void moreAppsOpensThePublisherPage() {
        BatteryDiaryActivity a = open();
        click(a, R.string.wiecejAplikacji);
        assertEquals(Promo.getMarketLink(), nextStarted().getDataString());
    }

    @Test
    public void guideOpensAndItsOkCloses() {
        BatteryDiaryActivity a = open();
        click(a, R.string.przewodnik);
        Intent guide = nextStarted();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the intent the main screen started, and its OK button finishes
        // it.
        UserGuideActivity g = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
        ArrayList<View> ok = new ArrayList<View>();
        g.getWindow().getDecorView().findViewsWithText(ok, g.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void styleButtonOpensTheStyleChooser() {
        BatteryDiaryActivity a = open();
        click(a, R.string.styl);
        assertEquals(ConfigActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void rotationRedrawsGraphAndStatistics() {
        log(80, 0, 1, 4000);
        ActivityController<BatteryDiaryActivity> controller = Robolectric.buildActivity(BatteryDiaryActivity.class).setup();
        BatteryDiaryActivity a = controller.get();

        String[] qualifiers = {"+land", "+port"};
        int[] voltages = {3900, 3800};
        for (int i = 0; i < qualifiers.length; i++) {
            Bitmap before = graph(a);
            // Each pass logs a new item, switches orientation and applies the change. The same
            // activity instance must remain, with a new graph bitmap and the new item's voltage,
            // for example 3900 as "3.90 V".
            log(79 - i, 0, 0, voltages[i]);
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            controller.configurationChange();
            assertSame(a, controller.get());
            assertNotSame(before, graph(a));
            assertEquals(String.format("%.2f V", voltages[i] / 1000.0), text(a, R.id.Voltage));
            if (i == 0) assertEquals(470, graph(a).getWidth()); // the turned display's width
        }
    }

    @Test
    public void cookieNoticeShowsUntilAccepted() {
        ActivityController<BatteryDiaryActivity> controller = Robolectric.buildActivity(BatteryDiaryActivity.class).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The notice shows on the first start, with the title and body strings.
        assertTrue(notice.isShowing());
        assertEquals(context.getString(R.string.cookieTitle), shadowOf(notice).getTitle().toString());
        assertEquals(context.getString(R.string.cookieBody), shadowOf(notice).getMessage().toString());

        // The neutral button opens a web page without accepting, so the next resume shows a new
        // dialog.
        notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("http://www.app-info.example/ap", nextStarted().getDataString());
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(notice, again);

        // The positive button accepts, so the next resume shows no new notice and the latest
        // dialog is still this one.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        controller.pause().resume();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adBannerIsAddedOnItsFirstLoadAndFollowsTheActivity() {
        ActivityController<BatteryDiaryActivity> controller = Robolectric.buildActivity(BatteryDiaryActivity.class).setup();
        idle();
        BatteryDiaryActivity a = controller.get();
        LinearLayout reklama = (LinearLayout) a.findViewById(R.id.reklama);
        AdView banner = (AdView) a.ads.getAdView();
        // Right after start, the banner is the only child of the reklama layout.
        assertEquals(1, reklama.getChildCount());
        assertSame(banner, reklama.getChildAt(0));

        // Loading an ad does not add the banner a second time.
        banner.loadAd(new AdRequest.Builder().build());
        assertEquals(1, reklama.getChildCount());

        controller.pause();
        // The banner's paused and destroyed fields, read by reflection, follow the activity's
        // pause, resume and destroy.
        assertTrue(ReflectionHelpers.<Boolean>getField(banner, "paused"));
        controller.resume();
        assertTrue(!ReflectionHelpers.<Boolean>getField(banner, "paused"));
        controller.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(banner, "destroyed"));
    }
}
