/*
 * Exercises the home-screen widgets and their update path under Robolectric. Creating a widget or
 * sending a battery broadcast asks Android to start BatteryDiaryWidget.UpdateService, which
 * runStartedService then runs by hand. The RemoteViews the service posts are read back from the
 * shadow widget host, and WidgetHost lets updates addressed to a provider reach each of its
 * widgets. The tests cover the level and style images, the shared battery receiver, clearing of
 * stored values, logging of readings into Storage and its save file, off items after a boot, and
 * the density-dependent font constants.
 */
package com.alleto.batterydiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The home screen's side of updateAppWidget(ComponentName, ...): every bound widget of that provider gets the views. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the views to each id the shadow lists for the provider, so widgets made with
            // host.createWidget show what the app posts by provider and getViewFor can read it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * This shadow of the manager that WidgetHost replaces acts as the home screen: createWidget
     * adds widgets and getViewFor reads them.
     */
    final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Created on the first run and then only given new start commands, so every start reaches one
     * service instance, as on a device.
     */
    ServiceController<BatteryDiaryWidget.UpdateService> service;

    @Before
    public void resetStatics() {
        Storage.energyItems.clear();
        Storage.startingAfterReboot = false;
        Prefs.WidgetType = 0;
    }

    /** Android's battery broadcast, delivered to the receivers registered for it. */
    void battery(int level, int scale, int status, int plugged, int temperature, int voltage) {
        // Extras use the keys of Android's battery broadcast; level is a share of scale, so 150 of
        // 200 is 75 %.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra("status", status).putExtra("plugged", plugged).putExtra("temperature", temperature)
                .putExtra("voltage", voltage).putExtra("technology", "Li-ion"));
        // Idling runs the receivers now, before the caller looks for a service start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service start that the app asked for last, as Android would; false if none was asked for. */
    boolean runStartedService() {
        // Each call takes one pending start, so two widget creations need two calls.
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) return false;
        assertEquals(BatteryDiaryWidget.UpdateService.class.getName(), start.getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(BatteryDiaryWidget.UpdateService.class, start).create();
        // startCommand(0, 1) passes no flags and start id 1, together with the intent that was
        // asked for.
        service.withIntent(start).startCommand(0, 1);
        return true;
    }

    Bitmap widgetImage(int widgetId) {
        ImageView image = (ImageView) host.getViewFor(widgetId).findViewById(R.id.widgetimage);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    int color(int drawable) {
        // The pixel at (50, 60) serves as each drawable's colour for telling the images apart.
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(50, 60);
    }

    int batteryReceivers() {
        int count = 0;
        // A count of 1 after several service starts shows that the BatteryInfo receiver is not
        // registered twice.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof BatteryInfo) count++;
        }
        return count;
    }

    @Test
    public void widgetsOfBothSizesShowTheLevelAndOpenTheMainScreen() {
        int big = host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        int small = host.createWidget(BatteryDiaryWidget1x1.class, R.layout.widget);
        // Each widget creation asks for one service start, yet only one battery receiver results.
        assertTrue(runStartedService());
        assertTrue(runStartedService());
        assertEquals(1, batteryReceivers());

        battery(75, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        // The level change asks for another start, and that run draws both widgets.
        assertTrue(runStartedService());
        Bitmap image = widgetImage(big);
        // Both sizes get the very same bitmap.
        assertSame(image, widgetImage(small));
        assertEquals(color(R.drawable.level2), image.getPixel(50, 60));
        // "75%" in the mdpi font: 17 + 15 + 20 px wide, centred at the top.
        assertEquals(0xff000000, image.getPixel(24, 5));
        // Black at x = 24 and x = 75, with the background just outside, gives a text span of 52
        // pixels, 17 + 15 + 20; y = 24 below the text is background again.
        assertEquals(0xff000000, image.getPixel(75, 5));
        assertEquals(color(R.drawable.level2), image.getPixel(23, 5));
        assertEquals(color(R.drawable.level2), image.getPixel(76, 5));
        assertEquals(color(R.drawable.level2), image.getPixel(50, 24));

        // Clicking the small widget starts the main activity.
        host.getViewFor(small).findViewById(R.id.widget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryDiaryActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void imageFollowsChargingAndLevelBands() {
        int widget = host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        runStartedService();
        // 81 % already shows level1 while 80 % shows level2; the last reading is charging and
        // shows the charging image at 19 %.
        int[] levels = {81, 80, 60, 40, 20, 19};
        int[] images = {R.drawable.level1, R.drawable.level2, R.drawable.level3, R.drawable.level4, R.drawable.level5, R.drawable.ladowanie};
        for (int i = 0; i < levels.length; i++) {
            int status = i == levels.length - 1 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING;
            battery(levels[i], 100, status, 0, 300, 4000);
            assertTrue(runStartedService());
            assertEquals("level " + levels[i], color(images[i]), widgetImage(widget).getPixel(50, 60));
        }
        // Charging, style 0 writes the level small in the top-left corner.
        assertEquals(0xff000000, widgetImage(widget).getPixel(3, 10));
        assertEquals(color(R.drawable.ladowanie), widgetImage(widget).getPixel(50, 5));
        // After six broadcasts there is still only one battery receiver.
        assertEquals(1, batteryReceivers());
    }

    @Test
    public void enablingAndDisablingClearTheValuesAndStopTheService() {
        BatteryDiaryWidget widget = new BatteryDiaryWidget1x1();
        SharedPreferences values = app.getSharedPreferences(BatteryDiaryWidget.PREFS_NAME, 0);
        values.edit().putInt(BatteryDiaryWidget.KEY_LEVEL, 50).commit();
        // ENABLED clears the stored values; DISABLED clears them again and stops the service.
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertTrue(values.getAll().isEmpty());

        values.edit().putInt(BatteryDiaryWidget.KEY_TEMP, 300).commit();
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(values.getAll().isEmpty());
        assertEquals(BatteryDiaryWidget.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Deleting a widget id that the host never created also stops the service.
        widget.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertEquals(BatteryDiaryWidget.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aWidgetOfTheOtherSizeKeepsTheServiceAndTheValues() {
        host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        runStartedService();
        battery(75, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();

        int small = host.createWidget(BatteryDiaryWidget1x1.class, R.layout.widget);
        BatteryDiaryWidget provider = new BatteryDiaryWidget1x1();
        // Enabling the 1x1 provider while a 2x2 widget exists still asks for a start, and the log
        // keeps its last level.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertTrue(runStartedService());
        assertEquals(75, Storage.getLastItem().level);

        // With the 2x2 widget left, removing the 1x1 widget and disabling its provider neither
        // stops the service nor clears the stored level.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, small));
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(shadowOf(app).getNextStoppedService());
        assertEquals(75, app.getSharedPreferences(BatteryDiaryWidget.PREFS_NAME, 0).getInt(BatteryDiaryWidget.KEY_LEVEL, 0));
    }

    @Test
    public void batteryChangesAreLoggedAndSurviveAReload() throws Exception {
        host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        runStartedService();
        assertEquals(0, Storage.energyItems.size());

        // 150 of 200 gives 75 % on USB. The next broadcast changes only the charger, temperature
        // and voltage and asks for no start. Then 152 of 200 gives 76 % on mains.
        battery(150, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 305, 4100);
        assertTrue(runStartedService());
        battery(150, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 310, 4000);
        assertFalse(runStartedService());
        battery(152, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 312, 4120);
        assertTrue(runStartedService());

        // Two items result: the USB one keeps 305 and 4100, and the 76 % item carries the AC flags
        // and that reading's 312 and 4120.
        assertEquals(2, Storage.energyItems.size());
        EnergyItem usb = Storage.energyItems.get(0);
        assertEquals(75, usb.getLevel());
        assertEquals(EnergyItem._CHARGING | EnergyItem._CHARGING_USB, usb.charging);
        assertEquals(305, usb.temperature);
        assertEquals(4100, usb.voltage);
        EnergyItem mains = Storage.energyItems.get(1);
        assertEquals(76, mains.level);
        assertEquals(EnergyItem._CHARGING | EnergyItem._CHARGING_AC, mains.charging);
        assertEquals(312, mains.temperature);
        assertEquals(4120, mains.voltage);
        assertEquals("Li-ion", Storage.technology);

        // Clearing the list and reloading it from the app's file gives the same two items back.
        Storage.energyItems.clear();
        Storage.loadData(app);
        assertEquals(2, Storage.energyItems.size());
        assertEquals(mains.timeStamp, Storage.getLastItem().timeStamp);
        assertEquals(mains.charging, Storage.getLastItem().charging);
    }

    @Test
    public void logKeepsTheNewest35536Items() throws Exception {
        DataOutputStream out = new DataOutputStream(app.openFileOutput("save", Context.MODE_PRIVATE));
        // The save file starts with an item count, then holds level, charging, timestamp,
        // temperature and voltage for each item as int, int, long, int, int; the timestamps here
        // run from 0 to 35535.
        out.writeInt(35536);
        for (int i = 0; i < 35536; i++) {
            out.writeInt(50);
            out.writeInt(0);
            out.writeLong(i);
            out.writeInt(300);
            out.writeInt(4000);
        }
        out.close();

        // One more item makes 35537, and after the reload the oldest, timestamp 0, is gone: the
        // list holds 35536 items, from 1 to the new 99999.
        Storage.addItem(new EnergyItem(49, 0, 99999, 300, 4000), app);
        Storage.loadData(app);
        assertEquals(35536, Storage.energyItems.size());
        assertEquals(1, Storage.energyItems.get(0).timeStamp);
        assertEquals(99999, Storage.getLastItem().timeStamp);
    }

    @Test
    public void afterABootTheNextItemIsMarkedOffAndDrawnSo() {
        host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        runStartedService();
        battery(60, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();
        battery(55, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();
        // Ordinary readings are not off items.
        assertFalse(Storage.getLastItem().jestWylaczony());

        // After the boot broadcast the 0 % reading leaves the last item at 55, and the 40 %
        // reading is stored as -40: an off item whose getLevel still gives 40.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        battery(0, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();
        assertEquals(55, Storage.getLastItem().level);
        battery(40, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();
        assertEquals(-40, Storage.getLastItem().level);
        assertTrue(Storage.getLastItem().jestWylaczony());
        assertEquals(40, Storage.getLastItem().getLevel());

        BatteryDiaryActivity main = Robolectric.setupActivity(BatteryDiaryActivity.class);
        Bitmap graph = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        boolean off = false; // the off line: blue, where the others are red, yellow, green or grey
        for (int x = 0; x < graph.getWidth(); x++) {
            for (int y = 0; y < graph.getHeight(); y++) {
                int p = graph.getPixel(x, y);
                // A pixel counts as the off line when its blue exceeds both red and green by more
                // than 96: pure blue 0, 0, 255 gives 255, while a grey of 128, 128, 128 gives 0.
                off |= Color.blue(p) - Math.max(Color.red(p), Color.green(p)) > 96;
            }
        }
        assertTrue(off);
    }

    @Test
    public void styleChooserStoresTheStyleAndRedrawsTheWidget() throws Exception {
        int widget = host.createWidget(BatteryDiaryWidget2x2.class, R.layout.widget);
        runStartedService();
        battery(75, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 300, 4000);
        runStartedService();
        assertEquals(color(R.drawable.level2), widgetImage(widget).getPixel(50, 60));

        // Each word's button picks a style. The settings file then starts with 3 - i, from 3 for
        // the first word down to 0 for the last, and the widget shows that style's 75 % picture.
        int[] words = {R.string.stylKicia, R.string.stylMuffin, R.string.stylZombie, R.string.stylOrange};
        int[] images = {R.drawable.kicia_2, R.drawable.mufin_2, R.drawable.zombie_2, R.drawable.level2};
        for (int i = 0; i < words.length; i++) {
            ConfigActivity chooser = Robolectric.setupActivity(ConfigActivity.class);
            ArrayList<View> button = new ArrayList<View>();
            chooser.getWindow().getDecorView().findViewsWithText(button, chooser.getString(words[i]), View.FIND_VIEWS_WITH_TEXT);
            button.get(0).performClick();
            // Choosing a style finishes the chooser and asks for a service start that redraws the
            // widget.
            assertTrue(chooser.isFinishing());
            assertEquals(3 - i, new DataInputStream(app.openFileInput("TSPBATERYDIARYSETTINGS")).readInt());
            assertTrue(runStartedService());
            assertEquals(color(images[i]), widgetImage(widget).getPixel(50, 60));
        }
        // Style 0 writes the level text in black at the top centre.
        assertEquals(0xff000000, widgetImage(widget).getPixel(50, 5));
    }

    @Test
    public void fontFollowsTheScreenDensity() {
        String[] qualifiers = {"ldpi", "hdpi", "xxhdpi", "tvdpi"};
        // tvdpi gets the mdpi constants and xxhdpi the xhdpi ones; assertSame requires the very
        // arrays held in K, not equal copies.
        int[][] positions = {K._LDPI_ZNAKI_POS, K._HDPI_ZNAKI_POS, K._XHDPI_ZNAKI_POS, K._MDPI_ZNAKI_POS};
        int[][] fonts = {K.ldpi_fontId, K.hdpi_fontId, K.xhdpi_fontId, K.mdpi_fontId};
        for (int i = 0; i < qualifiers.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            K.prepareConstants(app, 1f);
            assertSame(qualifiers[i], positions[i], K._ZNAKI_POS);
            assertSame(qualifiers[i], fonts[i], K.fontId);
        }
    }
}
