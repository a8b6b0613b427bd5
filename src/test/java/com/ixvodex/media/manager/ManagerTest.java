/*
 * Tests, under Robolectric, the app's dialog helpers and one script call made through App. The
 * sleep-timer choice should start the playback service with a timer intent. The custom
 * theme-change dialog should save the setting and re-arm the app timer before it calls the
 * listener. The rate dialog should appear every fifth check until the user rates, and should route
 * by star count. YouTube page HTML should parse into search results. Each test builds a fresh
 * BaseActivity host and reads whichever dialog ShadowDialog recorded last.
 */
package com.ixvodex.media.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * Minimal concrete BaseActivity, so Robolectric has an activity to build and pass to the
     * dialog helpers.
     */
    public static class Host extends BaseActivity {
    }

    /** Records the interval saved when the theme timer is re-armed. */
    public static class RecordingApp extends App {
        /**
         * Each call to setUpTimerChangeTheme appends the setting as read at that moment, so a test
         * can check how many re-arms happened and what value each one saw.
         */
        List<Settings.CHANGE_THEME> armed = new ArrayList<>();

        /**
         * The override does not call super, so no real timer is scheduled during the test.
         */
        @Override
        public void setUpTimerChangeTheme() {
            armed.add(Settings.getChangeTheme());
        }
    }

    /**
     * setup() runs create, start and resume; each call returns a new activity instance.
     */
    private BaseActivity host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * The helpers under test show AppCompat AlertDialogs, so the most recent dialog is cast to
     * that type; the result is null if no dialog has been shown since the last reset.
     */
    private AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sleepTimerChoiceStartsTheServiceTimer() {
        DialogAlarm.show(host());
        // Clicks list row index 2 with a null view; the assertions below expect that row to be the
        // 30-minute choice.
        latest().getListView().performItemClick(null, 2, 0);
        // Returns the oldest started-service intent that has not yet been consumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlaybackService.class.getName(), intent.getComponent().getClassName());
        assertEquals("sleep_timer", intent.getAction());
        assertEquals(30, intent.getIntExtra("minutes", -1));
    }

    @Test
    @Config(application = RecordingApp.class)
    public void customThemeChangeSavesAndRearmsBeforeTheListenerAndCancelDoesNothing() {
        // The Config above swaps in RecordingApp as the application, so this cast holds.
        final RecordingApp app = (RecordingApp) RuntimeEnvironment.getApplication();
        final List<Settings.CHANGE_THEME> done = new ArrayList<>();
        DialogAlarmListener listener = new DialogAlarmListener() {
            @Override
            public void onDoneCustom(Settings.CHANGE_THEME time) {
                // The listener asserts from inside itself, which proves the setting was saved and
                // the timer re-armed exactly once, with this value, before the listener ran.
                assertEquals(Arrays.asList(time), app.armed);
                done.add(time);
            }
        };
        BaseActivity host = host();
        // Clears anything recorded before the dialog opens, so only re-arms that the dialog causes
        // are counted.
        app.armed.clear();
        DialogAlarm.dialogCustomChangeTheme(host, listener);
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs posted main-thread work, so any deferred dismiss or callback has happened before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.CHANGE_THEME.NO, Settings.getChangeTheme());
        assertTrue(app.armed.isEmpty() && done.isEmpty());

        DialogAlarm.dialogCustomChangeTheme(host, listener);
        // The last row is chosen; the expected value below assumes the rows follow the
        // CHANGE_THEME constants in order, so this row is the final constant.
        int last = latest().getListView().getCount() - 1;
        latest().getListView().performItemClick(null, last, 0);
        // Only the positive button commits the selected row; cancel above left the setting and the
        // timer untouched.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Settings.CHANGE_THEME chosen = Settings.CHANGE_THEME.values()[Settings.CHANGE_THEME.values().length - 1];
        assertEquals(Arrays.asList(chosen), done);
        assertEquals(chosen, Settings.getChangeTheme());
    }

    @Test
    public void rateDialogComesEveryFifthCheckUntilRated() {
        BaseActivity host = host();
        // Checks one to four show nothing; the fifth check shows the dialog.
        for (int i = 0; i < 4; i++) {
            DialogRateManager.check(host);
        }
        assertNull(ShadowDialog.getLatestDialog());
        DialogRateManager.check(host);
        ((ViewGroup) latest().findViewById(R.id.dialog_rate_llStars)).getChildAt(4).performClick();
        // Five stars, the fifth child of the star row, open the store page for this package.
        assertEquals("market://details?id=" + host.getPackageName(), shadowOf(host).getNextStartedActivity().getDataString());

        // Reset clears the last-dialog record, so the null check below sees only dialogs from the
        // next ten checks, which span two full cycles of five.
        ShadowDialog.reset();
        for (int i = 0; i < 10; i++) {
            DialogRateManager.check(host);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fewerThanFiveStarsGoesToFeedbackMail() {
        BaseActivity host = host();
        // show() bypasses the check counter and opens the dialog directly.
        DialogRateManager.show(host);
        ((ViewGroup) latest().findViewById(R.id.dialog_rate_llStars)).getChildAt(2).performClick();
        // The started activity wraps the actual mail intent in EXTRA_INTENT; three stars lead
        // here.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parseHtmlReadsVideosWithADuration() throws Exception {
        // The ytInitialData holds two videoRenderer entries: "abc" has a lengthText and "live" has
        // none, so only "abc" should be returned. Its title runs join into "Song One".
        String html = "<head><script>var ytInitialData = {\"contents\":[{\"videoRenderer\":{\"videoId\":\"abc\","
                + "\"title\":{\"runs\":[{\"text\":\"Song \"},{\"text\":\"One\"}]},\"lengthText\":{\"simpleText\":\"3:45\"}}},"
                + "{\"videoRenderer\":{\"videoId\":\"live\",\"title\":{\"runs\":[{\"text\":\"Live\"}]}}}]};</script></head>";
        // The script function is called by name, with a UtilJS helper and the HTML as its
        // arguments.
        ArrayList<ResultYoutubeV3.Search> list = (ArrayList<ResultYoutubeV3.Search>) ((App) RuntimeEnvironment.getApplication())
                .runJs("parseHTML", new ArrayList<Object>(Arrays.asList(new UtilJS(), html)));
        assertEquals(1, list.size());
        assertEquals("abc", list.get(0).getVideo_id());
        assertEquals("Song One", list.get(0).getName());
        assertEquals("3:45", list.get(0).getTime());
        // The thumbnail URL is built from the video id alone, here "abc".
        assertEquals("https://i.ytimg.com/vi/abc/mqdefault.jpg", list.get(0).getThumbnail());
    }
}
