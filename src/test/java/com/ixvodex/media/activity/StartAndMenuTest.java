/*
 * Drives the app's start and home screens under Robolectric and checks what they save and start,
 * not how they look. Each test builds activities and clicks their views. It then moves the main
 * looper's clock forward with idle, so posted delays, timers and alarms fire. Settings and the
 * App's database are read back to confirm what a click stored, and reflection reaches fields the
 * screens keep private. The chooser and home checks depend on the order in which a screen's pages
 * or sections are added, as the inline notes record.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.AppHost;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {
    /**
     * The application Robolectric created for this test, cast to App so tests can reach its
     * database, its theme timer and its colours.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();


    /**
     * Reads a private field by reflection. getDeclaredField looks only at the object's own runtime
     * class, so a field declared in a superclass throws NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due within it;
     * delayed posts and timers fire only this way here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstRunSetSavesTheThemeAndMarksThePolicyThenLaterRunsGoHome() {
        ThemeColorActivity chooser = Robolectric.buildActivity(ThemeColorActivity.class).setup().get();
        ViewPager vp = chooser.findViewById(R.id.activity_theme_color_vp);
        // the current page (themes 0..5) is added first: row 1, column 2 is theme 5
        ((ViewGroup) ((ViewGroup) vp.getChildAt(0)).getChildAt(1)).getChildAt(2).performClick();
        // Set saves the chosen page position as the theme, clears the first-run policy flag,
        // starts the home and finishes the chooser.
        chooser.findViewById(R.id.activity_theme_color_tvSet).performClick();
        assertEquals(5, Settings.getPositionTheme());
        assertFalse(Settings.isFirstShowPolicy());
        assertEquals(MainActivityNew.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 3.9 s but the home has by 4.1 s, so the splash's wait ends
        // between the two, and its start text is hidden by then.
        idle(3900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_tvStart).getVisibility());
        assertEquals(MainActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionToastsAndCloses() {
        MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Creating the home asks for both storage permissions, in this order.
        assertArrayEquals(asked, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with both permissions refused is what makes the home toast and finish.
        home.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.permision_request), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void reopenedHomeRestoresSoundAndQueueWithoutPlayingAndListsTheSongs() throws Exception {
        // Values written to the database-backed Setting before the home starts are what the home
        // and its service restore.
        Setting setting = Setting.getInstance(app.appDatabase.settingDao());
        setting.setEqEnable(true);
        setting.setEqPreset(2);
        setting.setReserveField1(1);
        setting.setBassGain(4);
        setting.setTrebleGain(-3);
        // the seeded songs get ids 1..5 in AppHost.SONGS order; 3 and 4 are by The Quiet Owls
        setting.setCurrentFolderType(2);
        setting.setCurrentFolderName("The Quiet Owls");
        setting.setCurrentSong(4);
        MainActivityNew home = AppHost.startHome();
        idle(1000);
        // The restored song is id 4, the queue holds only that folder's songs in id order, and
        // restoring does not start playback.
        assertEquals(4, home.mService.getAudioId());
        assertArrayEquals(new long[]{3, 4}, home.mService.getQueue());
        assertFalse(home.mService.isPlaying());
        // five one-song sections, each a header and its row with no footer
        assertEquals(10, ((RecyclerView) home.findViewById(R.id.fragment_home_rcView)).getAdapter().getItemCount());

        // the player the service plays through keeps the gains it was sent
        Object player = field(field(home.mService, "this$0"), "player");
        // Entry 2 of the EqSetting list is the preset saved above. The player compared with it was
        // reached through this$0, the Java name for an inner-class object's reference to its
        // enclosing object.
        EqSetting dance = EqSetting.getInstance(null).get(2);
        // The seven band values must match exactly, with a delta of 0.
        assertArrayEquals(new double[]{dance.eq60, dance.eq150, dance.eq400, dance.eq1k, dance.eq3k, dance.eq8k, dance.eq16k},
                (double[]) field(player, "eq"), 0);
        // field returns a boxed value, so these checks pass only if bass and treble are stored as
        // doubles; a boxed int 4 would not equal 4.0.
        assertEquals(4.0, field(player, "bass"));
        assertEquals(-3.0, field(player, "treble"));

        // the reminder is set a day ahead, and Back with nothing open leaves the app
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Starting the home schedules the reminder more than 23 hours after now.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + TimeUnit.HOURS.toMillis(23));
        // With the drawer closed, Back finishes the home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sideMenuOpensAScreenSavesASettingShowsADialogAndFollowsTheTheme() throws Exception {
        MainActivityNew home = AppHost.startHome();
        // The menu icon only starts the drawer's slide; it is not open until the loop below steps
        // it.
        home.findViewById(R.id.fragment_home_ivMenu).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // nothing draws frames here, so the drawer's slide is stepped as each frame would; the
        // second this takes also lets the menu find the bound service
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            idle(20);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the menu open, its Folder row starts FolderActivity.
        home.findViewById(R.id.view_slide_menu_folder).performClick();
        assertEquals(FolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The keep-screen-on switch is saved to the database and applied to the home's container
        // at once.
        home.findViewById(R.id.view_slide_menu_swScreen).performClick();
        assertTrue(app.appDatabase.settingDao().load().alwaysScreenOn);
        assertTrue(home.findViewById(R.id.activity_main_2_fr_container).getKeepScreenOn());

        // The alarm row opens a dialog.
        home.findViewById(R.id.view_slide_menu_alarm).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the timer's change from the last dark theme to the first light one reaches the open menu
        TextView title = home.findViewById(R.id.view_slide_menu_tvTitle);
        // Before the change, the title is opaque white.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        Settings.setPositionTheme(11);
        Settings.setChangeTheme(Settings.CHANGE_THEME.MINUTES_30);
        // With theme 11 and a 30-minute change, idling 30 minutes lets the timer move the theme to
        // 12 and turn the open menu's title to the app's dark colour.
        app.setUpTimerChangeTheme();
        idle(TimeUnit.MINUTES.toMillis(30));
        assertEquals(12, Settings.getPositionTheme());
        assertEquals(app.getColorDark(), title.getCurrentTextColor());
        // a menu taken off the screen no longer follows the theme
        View menu = home.findViewById(R.id.activity_main_2_slideMenu);
        // Removing the menu from the drawer detaches it, after which it is no longer registered on
        // the default EventBus.
        drawer.removeView(menu);
        assertFalse(EventBus.getDefault().isRegistered(menu));
    }
}
