/*
 * Exercises the playing-list adapter, its drag callback and the add-song adapter inside a real
 * RecyclerView laid out in memory. songs builds the fixture list, show attaches an adapter and
 * forces a layout pass so view holders exist, and row fetches a bound holder by adapter position.
 * recorder turns every listener callback into a short string appended to calls, so each test can
 * compare the whole sequence of callbacks at once.
 */
package com.ixvodex.media.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds n unchecked items whose ids run from 0 to n-1 and whose names are "song" plus the id,
     * so songs(3) holds ids 0, 1 and 2.
     */
    private ArrayList<AudioDataExt> songs(int n) {
        ArrayList<AudioDataExt> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            AudioData a = new AudioData();
            a.setId(i);
            a.setDisplayName("song" + i);
            list.add(new AudioDataExt(a, false));
        }
        return list;
    }

    /**
     * RecyclerView creates and binds holders only during layout, so measuring and laying out at
     * 480 by 1600 is what makes findViewHolderForAdapterPosition return rows; without it every
     * lookup would be null.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(app);
        rv.setLayoutManager(new LinearLayoutManager(app));
        rv.setAdapter(adapter);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /**
     * Returns null when the position has no bound holder; the cast lets tests reach the holder's
     * ivState and cbCheck views.
     */
    private PlayingListBaseAdapter.Holder row(RecyclerView rv, int position) {
        return (PlayingListBaseAdapter.Holder) rv.findViewHolderForAdapterPosition(position);
    }

    private final PlayingListAdapterListener recorder = new PlayingListAdapterListener() {
        @Override
        public void onClick(int position) {
            calls.add("click " + position);
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // Records the holder's adapter position at the moment the drag is requested, not the
            // position it had when bound.
            calls.add("drag " + viewHolder.getAdapterPosition());
        }

        @Override
        public void onClickSelect(int position) {
            calls.add("select " + position);
        }
    };

    @Test
    public void playingListMarksCurrentRowAndReportsTaps() {
        // Row 1 is the current song and playback is on, so only that row should show the state
        // icon, and with the playing drawable.
        PlayingListAdapter adapter = new PlayingListAdapter(app, songs(3), recorder);
        adapter.setCurrentPosition(1);
        adapter.setPlaying(true);
        RecyclerView rv = show(adapter);

        assertEquals(View.GONE, row(rv, 0).ivState.getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).ivState.getVisibility());
        assertEquals(R.drawable.lists_ic_row_playing, shadowOf(row(rv, 1).ivState.getDrawable()).getCreatedFromResId());

        adapter.setPlaying(false);
        adapter.notifyDataSetChanged();
        // The old RecyclerView gets no new layout pass after notifyDataSetChanged, so a fresh one
        // is laid out to rebind the rows with the paused state.
        rv = show(adapter);
        assertEquals(R.drawable.lists_ic_row_paused, shadowOf(row(rv, 1).ivState.getDrawable()).getCreatedFromResId());

        row(rv, 2).itemView.performClick();
        row(rv, 0).itemView.performLongClick();
        row(rv, 1).cbCheck.performClick();
        // The long click on row 0 is reported as a select and not as a drag, and the checkbox tap
        // goes through the same select callback.
        assertEquals(List.of("click 2", "select 0", "select 1"), calls);
    }

    @Test
    public void dragMovesTheCallersListAndSwipeIsOff() {
        final ArrayList<AudioDataExt> list = songs(4);
        final PlayingListAdapter adapter = new PlayingListAdapter(app, list, recorder);
        RecyclerView rv = show(adapter);
        // The listener records each move and forwards it to the adapter, the path ItemTouchHelper
        // would take during a real drag.
        PlaylingListItemTouchHelper callback = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
            @Override
            public void onMove(int from, int to) {
                calls.add("move " + from + " " + to);
                adapter.onItemMove(from, to);
            }

            @Override
            public void onDelete(int position) {
                calls.add("delete " + position);
            }
        });

        assertTrue(callback.onMove(rv, row(rv, 0), row(rv, 2)));
        assertEquals(List.of("move 0 2"), calls);
        long[] ids = new long[4];
        for (int i = 0; i < 4; i++) ids[i] = list.get(i).getAudioData().getId();
        // Moving 0 to 2 in ids [0, 1, 2, 3] gives [1, 2, 0, 3]; reading the same list object
        // handed to the adapter shows the move reorders the caller's list in place.
        assertEquals("[1, 2, 0, 3]", Arrays.toString(ids));

        int flags = callback.getMovementFlags(rv, row(rv, 1));
        // ItemTouchHelper packs drag directions into bits 16 to 23 and swipe directions into bits
        // 8 to 15, so this reads drag as up and down only and swipe as none.
        assertEquals(ItemTouchHelper.UP | ItemTouchHelper.DOWN, (flags >> 16) & 0xff);
        assertEquals(0, flags & 0xff00);
        assertFalse(callback.isItemViewSwipeEnabled());
        // With long-press drag off, pressing and holding a row does not start a drag by itself,
        // which matches the first test where a long click only selects.
        assertFalse(callback.isLongPressDragEnabled());
    }

    @Test
    public void addSongTapTogglesTheRowAndReportsItsPlace() {
        final ArrayList<AudioDataExt> list = songs(3);
        final List<AudioDataExt> changed = new ArrayList<>();
        final List<Float> ys = new ArrayList<>();
        // The listener keeps each reported item and its sY so the test can check both the object
        // passed and the row position given.
        ListAddSongAdapter adapter = new ListAddSongAdapter(app, list, new ListAddSongAdapterListener() {
            @Override
            public void onChange(AudioDataExt item, float sX, float sY, float offset, float offset2) {
                changed.add(item);
                ys.add(sY);
            }
        });
        RecyclerView rv = show(adapter);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(1);

        // One click flips the tapped item's checked flag in the caller's list and reports that
        // same object with the row's Y inside the RecyclerView.
        holder.itemView.performClick();
        assertTrue(list.get(1).isChecked());
        assertSame(list.get(1), changed.get(0));
        assertEquals(holder.itemView.getY(), ys.get(0), 0f);
        // Row 1 sits below row 0, so its Y must be above zero; this rules out a constant zero
        // being reported.
        assertTrue(ys.get(0) > 0);

        // A second click clears the flag and reports again, giving two callbacks, while row 0 is
        // never touched.
        holder.itemView.performClick();
        assertFalse(list.get(1).isChecked());
        assertEquals(2, changed.size());
        assertFalse(list.get(0).isChecked());
    }
}
