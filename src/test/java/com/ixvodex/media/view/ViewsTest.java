/*
 * Robolectric tests for the app's custom controls: the Croller dial, VerticalSeekBar, the
 * equalizer tab and the booster switch. setUp themes the application context and creates the
 * Setting and EqSetting instances from the app database. It also swaps MusicUtils' playback
 * service for a dynamic proxy that only records each call as its method name plus argument list.
 * The eq and booster tests compare that record with the calls they expect. Touch tests size a view
 * exactly with layOut first, so their coordinates land at known points.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvodex.media.app.App;
import com.ixvodex.media.ext.Croller;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit 4 builds a new test instance for each test, so every test starts with an empty record.
     */
    private final List<String> calls = new ArrayList<>();
    private Context context;
    private Setting setting;

    @Before
    public void setUp() {
        App app = (App) RuntimeEnvironment.getApplication();
        context = new ContextThemeWrapper(app, R.style.AppTheme);
        setting = Setting.getInstance(app.appDatabase.settingDao());
        // The instance is not kept; the eq test later calls getInstance(null), passing no dao, and
        // still expects preset data.
        EqSetting.getInstance(app.appDatabase.eqSettingDao());
        MusicUtils.INSTANCE.setSService((IMediaPlaybackService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMediaPlaybackService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Gives e.g. updateBass[100.0, -2.0]; for a method with no arguments args
                        // is null and Arrays.toString prints "null".
                        calls.add(method.getName() + Arrays.toString(args));
                        return null;
                    }
                }));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void layOut(View view, int width, int height) {
        // Gives the view a parent; the FrameLayout itself is never measured, and addView throws
        // IllegalStateException if the view already has a parent.
        new FrameLayout(view.getContext()).addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void crollerTouchStaysInRangeAndReportsDisabledTouch() {
        Croller croller = new Croller(context, null);
        layOut(croller, 200, 200);
        final List<String> events = new ArrayList<>();
        croller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                events.add("changed " + progress);
            }

            @Override
            public void onDisable() {
                events.add("disabled");
            }
        });
        // Top centre of the 200 by 200 dial gives progress 10. Just right of the bottom gives 20,
        // and just left of it gives 0, so crossing the bottom does not wrap.
        touch(croller, MotionEvent.ACTION_DOWN, 100, 0);
        assertEquals(10, croller.getProgress());
        touch(croller, MotionEvent.ACTION_MOVE, 110, 200);
        assertEquals(20, croller.getProgress());
        touch(croller, MotionEvent.ACTION_MOVE, 90, 200);
        assertEquals(0, croller.getProgress());
        // Once disabled, a touch leaves progress alone and is reported once through onDisable,
        // after the three changes.
        croller.setEnabled(false);
        touch(croller, MotionEvent.ACTION_DOWN, 100, 0);
        assertEquals(0, croller.getProgress());
        assertEquals(Arrays.asList("changed 10", "changed 20", "changed 0", "disabled"), events);
    }

    @Test
    public void verticalSeekBarTouchSetsProgressFromBottom() {
        VerticalSeekBar bar = new VerticalSeekBar(context, null);
        bar.setMax(20);
        bar.setPadding(0, 0, 0, 0);
        layOut(bar, 40, 400);
        // y 100 on a 400 pixel bar with no padding is 300 from the bottom: 20 * 300 / 400 = 15;
        // the bottom edge at y 400 gives 0.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 100);
        assertEquals(15, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 20, 400);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void eqTabAppliesChosenPresetOnlyWhenEqIsOn() {
        setting.setEqEnable(true);
        EqTabSetting eqTab = new EqTabSetting(context);
        EqSetting preset = EqSetting.getInstance(null).get(2);
        // With the eq on, choosing preset 2 shows its name and sends its seven band gains, lowest
        // band first, in one updateEQ call.
        eqTab.update(2);
        assertEquals(preset.name, ((TextView) eqTab.findViewById(R.id.view_eq_tab_setting_tvPreset)).getText().toString());
        assertEquals(Arrays.asList("updateEQ" + Arrays.toString(new Object[]{preset.eq60, preset.eq150, preset.eq400,
                preset.eq1k, preset.eq3k, preset.eq8k, preset.eq16k})), calls);
        setting.setEqEnable(false);
        // With the eq off, choosing a preset sends nothing, so the record still holds only the
        // earlier call.
        eqTab.update(1);
        assertEquals(1, calls.size());
    }

    @Test
    public void boosterSendsWhatTheStartupRestoreSends() {
        setting.setReserveField1(0);
        setting.setBassGain(-2);
        setting.setTrebleGain(3);
        View sw = new BoosterSetting(context).findViewById(R.id.view_booster_setting_sw);
        // Turning reserveField1 from 0 to 1 sends the saved gains, treble at 18000 and then bass
        // at 100. Going back to 0 sends both at 0, bass first.
        sw.performClick();
        assertEquals(1, setting.reserveField1);
        sw.performClick();
        assertEquals(0, setting.reserveField1);
        assertEquals(Arrays.asList("updateTreble[18000.0, 3.0]", "updateBass[100.0, -2.0]",
                "updateBass[0.0, 0.0]", "updateTreble[0.0, 0.0]"), calls);
    }
}
