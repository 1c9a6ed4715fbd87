/*
 * A Robolectric test that gives SearchEngineAdapter two engines and sets it on a RecyclerView with
 * a linear layout manager, then checks that it makes one row per engine showing that engine's name
 * and icon. The listener is set only after the rows exist, so a click reports nothing until a data
 * change and a second layout pass rebind the rows.
 */
package org.mozilla.focus.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mozilla.components.browser.search.SearchEngine;

import org.junit.Test;
import org.mozilla.focus.AppTestBase;
import org.mozilla.focus.R;
import org.mozilla.focus.activity.MainActivity;
import org.robolectric.Robolectric;

public class SearchEngineAdapterTest extends AppTestBase {

    /**
     * Measures the list at exactly 360 by 640 pixels and lays it out, so the layout manager
     * creates and binds rows; before such a pass the list has no children to inspect.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
    }

    @Test
    public void aRowPerEngineAndATapReportsItsEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<SearchEngine> engines = Arrays.asList(
                new SearchEngine("google", "Google", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)),
                new SearchEngine("naver", "Naver", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        SearchEngineAdapter adapter = new SearchEngineAdapter(activity, engines);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layOut(list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("Naver", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // assertSame needs the engine's own Bitmap object inside the row's drawable, not merely an
        // equal one.
        assertSame(engines.get(1).getIcon(),
                ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap());

        List<SearchEngine> selected = new ArrayList<>();
        adapter.setOnSearchEngineSelectedListener(selected::add);
        // The row was bound without a listener.
        row.performClick();
        assertTrue(selected.isEmpty());
        // The data change and a new layout pass rebind the rows, this time with the listener;
        // clicking row 1 must then add exactly the second engine to the list.
        adapter.notifyDataSetChanged();
        layOut(list);
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(engines.get(1)), selected);
    }
}
