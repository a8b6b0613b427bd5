/*
 * Drives the theme screens and the upgrade screen under Robolectric. The theme tests pick a colour
 * or an image and confirm that Set or Done alone leaves the stored theme unchanged. They then
 * press Reload and read the saved style, position, blur, overlay or path from Settings. The
 * automatic-change test moves the looper's clock past the next local midnight to see the daily
 * timer advance the theme. The upgrade test records a purchase with BillingClient, whose static
 * list of recorded purchases tearDown empties after each test.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.stubs.MediaStoreProvider;
import com.ixvodex.media.view.SlideMenu;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

// A Reload click queues the restart (an alarm, then System.exit): these tests never idle after one.
@RunWith(RobolectricTestRunner.class)
public class ThemeAndUpgradeTest {

    /**
     * Purchases sit in a static list on BillingClient, so they are cleared after each test;
     * otherwise a purchase recorded in one test would make a later test start as paid.
     */
    @After
    public void tearDown() throws Exception {
        Field purchases = BillingClient.class.getDeclaredField("recordedPurchases");
        purchases.setAccessible(true);
        ((List<?>) purchases.get(null)).clear();
    }

    /**
     * Creates, starts and resumes the screen. The intent is null where the screen needs no extras,
     * or is one a previous screen started, so its extras carry over.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Runs the main looper's tasks that fall due within the next ms of looper time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void colourThemeFromThemeSettingsIsSavedOnReload() {
        Settings.setStyleTheme(Settings.STYLE_THEME.IMAGE);
        // The saved theme is image style at position 7, so the colour chooser opens on the page
        // that holds 7.
        Settings.setPositionTheme(7);
        ThemeSettingsActivity themes = start(ThemeSettingsActivity.class, null);
        themes.findViewById(R.id.activity_theme_settings_rlColor).performClick();
        // The chooser is built from the intent that ThemeSettings started, as the user would reach
        // it.
        ThemeColorActivity chooser = start(ThemeColorActivity.class, shadowOf(themes).getNextStartedActivity());
        ViewPager vp = chooser.findViewById(R.id.activity_theme_color_vp);
        // the page of the saved theme (6..11) is added first: row 1, column 0 is theme 9
        ((ViewGroup) ((ViewGroup) vp.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        // The action-bar Set only shows the reload panel; the stored position stays 7 until Reload
        // is pressed.
        chooser.findViewById(R.id.activity_theme_color_actionbar_tvSet).performClick();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.activity_theme_color_reload).getVisibility());
        assertEquals(7, Settings.getPositionTheme());
        // Reload switches the style to colour and saves position 9.
        chooser.findViewById(R.id.activity_theme_color_cvReload).performClick();
        assertEquals(Settings.STYLE_THEME.COLOR, Settings.getStyleTheme());
        assertEquals(9, Settings.getPositionTheme());
    }

    @Test
    public void imageThemeSavesABuiltInOrAPickedImageWithItsBlurAndOverlay() throws Exception {
        ThemeImageActivity image = start(ThemeImageActivity.class, null);
        RecyclerView images = image.findViewById(R.id.activity_theme_image_rcView);
        // Child 2 is the third built-in image; blur 10 and overlay 60 are read from the seek bars
        // when the choice is saved.
        images.getChildAt(2).performClick();
        ((SeekBar) image.findViewById(R.id.activity_theme_image_llBlur_sb)).setProgress(10);
        ((SeekBar) image.findViewById(R.id.activity_theme_image_llOverlay_sb)).setProgress(60);
        // Scrolling to the end and idling lets the list lay out its last item, which is tapped
        // later to open the picker.
        images.scrollToPosition(images.getAdapter().getItemCount() - 1);
        idle(100);
        // Done shows the reload panel; Reload then stores image style, image 2, blur 10 and
        // overlay 60.
        image.findViewById(R.id.activity_theme_image_actionbar_tvDone).performClick();
        image.findViewById(R.id.activity_theme_image_cvReload).performClick();
        assertEquals(Settings.STYLE_THEME.IMAGE, Settings.getStyleTheme());
        assertEquals(2, Settings.getThemeImagePosition());
        assertEquals(10, Settings.getThemeImageBlur());
        assertEquals(60, Settings.getThemeImageOverlay());

        // the last item opens the picker, which hands back a MediaStore row: only its file's path counts
        images.getChildAt(images.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(image).getNextStartedActivityForResult();
        // Registers MediaStoreProvider so the test can insert rows and the screen can query them.
        MediaStoreProvider.register();
        // a row with no file path, as for a remote image, is passed over
        ContentValues remote = new ContentValues();
        remote.put(MediaStore.MediaColumns.TITLE, "remote");
        shadowOf(image).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(image.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, remote)));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "sea.jpg");
        // A row with a real file path replaces the built-in choice. On Reload, position -1 and the
        // file's absolute path are saved.
        shadowOf(image).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStoreProvider.addVideo(image, file, "sea", 0)));
        image.findViewById(R.id.activity_theme_image_cvReload).performClick();
        assertEquals(-1, Settings.getThemeImagePosition());
        assertEquals(file.getAbsolutePath(), Settings.getThemeImagePath());
    }

    @Test
    public void automaticChangeChoiceIsSavedAndDailyComesAtTheNextMidnight() {
        ThemeSettingsActivity themes = start(ThemeSettingsActivity.class, null);
        CheckBox no = themes.findViewById(R.id.activity_theme_settings_change_cbNo);
        CheckBox daily = themes.findViewById(R.id.activity_theme_settings_change_cbDaily);
        CheckBox custom = themes.findViewById(R.id.activity_theme_settings_change_cbCustom);
        assertTrue(no.isChecked());
        daily.performClick();
        assertEquals(Settings.CHANGE_THEME.DAILY, Settings.getChangeTheme());
        // Daily also stores today's date in yyyy-MM-dd form.
        assertEquals(BaseUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"), Settings.getThemeDailyDate());
        assertFalse(no.isChecked());

        // Milliseconds until the next local midnight. Idling to a minute before it leaves theme 0,
        // and two more minutes cross midnight and move to theme 1. Math.max keeps the idle at zero
        // when less than a minute remains: with 30000 ms left, max(0, -30000) = 0.
        long toMidnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                - System.currentTimeMillis();
        idle(Math.max(0, toMidnight - 60000));
        assertEquals(0, Settings.getPositionTheme());
        idle(120000);
        assertEquals(1, Settings.getPositionTheme());

        // Custom opens a dialog and is not checked yet. Only its positive button, with the posted
        // work run by idle(0), checks it, unchecks Daily and saves the 30-minute change.
        custom.performClick();
        assertFalse(custom.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(custom.isChecked());
        assertFalse(daily.isChecked());
        assertEquals(Settings.CHANGE_THEME.MINUTES_30, Settings.getChangeTheme());
        // No saves NO and unchecks Custom, so only one box is checked at a time.
        no.performClick();
        assertEquals(Settings.CHANGE_THEME.NO, Settings.getChangeTheme());
        assertFalse(custom.isChecked());
    }

    @Test
    public void upgradeStaysUnpaidUntilAPurchaseIsRecordedThenTheMenuHidesIt() {
        MainActivityNew home = start(MainActivityNew.class, null);
        // The menu's upgrade row starts the billing screen; its intent is reused below to open
        // that screen again.
        home.findViewById(R.id.view_slide_menu_upgrade).performClick();
        Intent upgrade = shadowOf(home).getNextStartedActivity();
        InAppBillingActivity billing = start(InAppBillingActivity.class, upgrade);
        idle(100);
        // With no purchase recorded, tapping upgrade shows no dialog and leaves the product
        // unpaid.
        billing.findViewById(R.id.activity_in_app_billing_ivUpgrade).performClick();
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Settings.isPurChase("upgrade_premium"));
        // A SlideMenu built now still shows the upgrade row while nothing is paid.
        assertEquals(View.VISIBLE, new SlideMenu(home).findViewById(R.id.view_slide_menu_upgrade).getVisibility());

        // Once a purchase is recorded, the billing screen opened again finds it on start, stores
        // it and shows the paid-before dialog, and a newly built menu hides the row.
        BillingClient.recordPurchaseForTest("upgrade_premium");
        start(InAppBillingActivity.class, upgrade);
        idle(100);
        assertTrue(Settings.isPurChase("upgrade_premium"));
        assertEquals(home.getString(R.string.in_app_billing_paid_before), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(View.GONE, new SlideMenu(home).findViewById(R.id.view_slide_menu_upgrade).getVisibility());
    }
}
