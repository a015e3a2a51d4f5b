package com.galtania.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarAndSortedSounds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Animal Sounds", toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Dog bark", list.getAdapter().getItem(2));
    }
}
