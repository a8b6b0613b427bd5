package com.ixvodex.media.app;

import android.os.Handler;
import android.os.Looper;

import com.huyanh.base.BaseApplication;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.AppDatabase;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class App extends BaseApplication {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int COLOR_THEMES = 24;

    public AppDatabase appDatabase;
    /** True when the last source played was YouTube. */
    public boolean youtubeLast;
    /** The current local song, kept by the playback service. */
    public AudioData currentData;

    private ArrayList<ResultYoutubeV3.Search> youtubeList = new ArrayList<>();
    private int positionCurrentYoutube;
    private final ArrayList<VideoItem> list = new ArrayList<>();
    private String parseHtmlScript;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable changeTheme = new Runnable() {
        @Override
        public void run() {
            if (Settings.getChangeTheme() == Settings.CHANGE_THEME.DAILY) {
                Settings.setThemeDailyDate(BaseUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
            }
            if (Settings.getStyleTheme() == Settings.STYLE_THEME.COLOR) {
                Settings.setPositionTheme((Settings.getPositionTheme() + 1) % COLOR_THEMES);
            } else {
                Settings.setThemeImagePosition((Settings.getThemeImagePosition() + 1) % BaseConstant.listBg.length);
            }
            EventBus.getDefault().post(new EventBusEvent("action_change_theme"));
            setUpTimerChangeTheme();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appDatabase = AppDatabase.build(this);
        setUpTimerChangeTheme();
    }

    public boolean isYoutubeLast() {
        return youtubeLast;
    }

    /** The live YouTube queue. */
    public List<ResultYoutubeV3.Search> getYoutubeList() {
        return youtubeList;
    }

    public ResultYoutubeV3.Search getCurrentYoutubeItem() {
        if (positionCurrentYoutube >= 0 && positionCurrentYoutube < youtubeList.size()) {
            return youtubeList.get(positionCurrentYoutube);
        }
        return null;
    }

    public int getPositionCurrentYoutube() {
        return positionCurrentYoutube;
    }

    public void setPositionCurrentYoutube(int position) {
        positionCurrentYoutube = position;
    }

    /** Replaces the queue and its index without starting playback. */
    public void setupYoutubeList(ArrayList<ResultYoutubeV3.Search> list, int position) {
        youtubeList = list;
        positionCurrentYoutube = position;
    }

    /** The device's videos, shared by the video screens. */
    public ArrayList<VideoItem> getList() {
        return list;
    }

    /**
     * Calls a function of assets/parse_html.js with the arguments and returns its result, unwrapped
     * to the Java object. Rhino runs interpreted, so it works where no bytecode can be generated;
     * each call has its own context and scope, so any thread may call it.
     */
    public Object runJs(String function, ArrayList<Object> args) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, getParseHtmlScript(), "parse_html.js", 1, null);
            Object[] jsArgs = new Object[args.size()];
            for (int i = 0; i < jsArgs.length; i++) {
                jsArgs[i] = Context.javaToJS(args.get(i), scope);
            }
            Object result = ((Function) scope.get(function, scope)).call(cx, scope, scope, jsArgs);
            return Context.jsToJava(result, Object.class);
        } finally {
            Context.exit();
        }
    }

    private synchronized String getParseHtmlScript() {
        if (parseHtmlScript == null) {
            try (InputStream in = getAssets().open("parse_html.js")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                parseHtmlScript = out.toString("UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return parseHtmlScript;
    }

    /**
     * Schedules the next automatic theme change from Settings.getChangeTheme(), replacing any
     * earlier one: NO cancels, DAILY changes at the start of the day after the stored daily date,
     * a custom interval changes after that interval. A change moves to the next theme of the
     * current style and posts "action_change_theme".
     */
    public void setUpTimerChangeTheme() {
        handler.removeCallbacks(changeTheme);
        Settings.CHANGE_THEME time = Settings.getChangeTheme();
        if (time == Settings.CHANGE_THEME.NO) {
            return;
        }
        long delay;
        if (time == Settings.CHANGE_THEME.DAILY) {
            long day;
            try {
                day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Settings.getThemeDailyDate()).getTime();
            } catch (ParseException e) {
                day = System.currentTimeMillis();
            }
            delay = Math.max(0, day + DAY_MS - System.currentTimeMillis());
        } else {
            delay = (time.getHours() * 60L + time.getMinutesThua()) * 60 * 1000;
        }
        handler.postDelayed(changeTheme, delay);
    }
}
