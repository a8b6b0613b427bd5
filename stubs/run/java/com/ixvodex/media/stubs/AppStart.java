// The start command's host, for runs only: starts the launcher activity under Robolectric with the stand-ins of
// AppHost, follows the screens it opens (and the taps given in -Dstart.taps, view id names separated by commas),
// prints the last screen's view tree and saves its screenshot in target/screenshots/. The app's settings and
// database are kept in target/start-data between runs, as a device keeps them between launches.
package com.ixvodex.media.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvodex.media.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File STATE = new File("target/start-data");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restore(app);
        AppHost.prepare(app);
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.taps", "").split(",")));
        taps.remove("");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("screen: " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Each started screen is built fresh from its intent, unlike a device: earlier screens
            // are not paused or stopped, and results asked for with startActivityForResult are
            // never delivered back.
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = null;
            for (int t = 0; t < 80 && intent == null; t++) {
                AppHost.idleUntil(() -> false, 100);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null && !taps.isEmpty() && tap(activity, taps.get(0))) {
                    taps.remove(0);
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        dump(root, 0);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
        save(app);
    }

    /** Clicks the visible view of that id name, if the screen shows it. */
    private static boolean tap(Activity activity, String name) {
        View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view == null || !view.isShown()) {
            return false;
        }
        System.out.println("tap: " + name);
        return view.performClick();
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static void restore(Application app) throws Exception {
        File prefs = new File(STATE, "prefs.bin");
        if (prefs.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs))) {
                for (Map.Entry<String, Map<String, ?>> file : ((Map<String, Map<String, ?>>) in.readObject()).entrySet()) {
                    SharedPreferences.Editor editor = app.getSharedPreferences(file.getKey(), 0).edit();
                    for (Map.Entry<String, ?> e : file.getValue().entrySet()) {
                        Object v = e.getValue();
                        if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
                        else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                        else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                        else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                        else if (v instanceof String) editor.putString(e.getKey(), (String) v);
                        else editor.putStringSet(e.getKey(), (Set<String>) v);
                    }
                    editor.commit();
                }
            }
        }
        // Only preferences and database files carry over between runs; other files the app writes
        // under its data directory start empty each time, unlike on a device.
        File[] databases = new File(STATE, "databases").listFiles();
        for (File db : databases == null ? new File[0] : databases) {
            File to = app.getDatabasePath(db.getName());
            to.getParentFile().mkdirs();
            Files.copy(db.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void save(Application app) throws Exception {
        ((App) app).appDatabase.close();
        new File(STATE, "databases").mkdirs();
        for (String name : app.databaseList()) {
            Files.copy(app.getDatabasePath(name).toPath(), new File(STATE, "databases/" + name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        HashMap<String, Map<String, ?>> all = new HashMap<>();
        String[] files = new File(app.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            String name = file.replaceFirst("\\.xml$", "");
            all.put(name, new HashMap<>(app.getSharedPreferences(name, 0).getAll()));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(STATE, "prefs.bin")))) {
            out.writeObject(all);
        }
    }
}
