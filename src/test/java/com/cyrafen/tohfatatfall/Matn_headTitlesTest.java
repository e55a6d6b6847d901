/*
 * Checks the headings screen under Robolectric: its list holds ten headings, and a tap starts
 * Tohfa_Abyat with the heading's title, a text name, a verse range and one raw audio id per verse
 * in that range. A second tap on another row proves that the audio list is rebuilt for each tap
 * rather than added to.
 */
package com.cyrafen.tohfatatfall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Matn_headTitlesTest {

    @Test
    public void listShowsTheHeadingsOfHtTxt() {
        ListView lv = Robolectric.buildActivity(Matn_headTitles.class).setup().get().findViewById(R.id.lv);
        assertEquals(10, lv.getAdapter().getCount());
        assertEquals("Heading 1", ((itemClass) lv.getAdapter().getItem(0)).getTitle());
        assertEquals("Heading 10", ((itemClass) lv.getAdapter().getItem(9)).getTitle());
    }

    @Test
    public void tappingAHeadingOpensItsVersesWithTitleRangeAndAudio() {
        Matn_headTitles activity = Robolectric.buildActivity(Matn_headTitles.class).setup().get();
        ListView lv = activity.findViewById(R.id.lv);

        // Row 1 is the second heading; the view argument may be null because only the position and
        // id reach the click listener.
        lv.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Tohfa_Abyat.class.getName(), opened.getComponent().getClassName());
        assertEquals("Heading 2", opened.getStringExtra("title1"));
        assertEquals("2.txt", opened.getStringExtra("tagweed"));
        // The range is inclusive, so bf 6 and bt 16 give 16 − 6 + 1 = 11 verses, matching the
        // eleven ids m6 through m16 below.
        assertEquals(6, opened.getIntExtra("bf", 0));
        assertEquals(16, opened.getIntExtra("bt", 0));
        assertEquals(Arrays.asList(R.raw.m6, R.raw.m7, R.raw.m8, R.raw.m9, R.raw.m10, R.raw.m11,
                R.raw.m12, R.raw.m13, R.raw.m14, R.raw.m15, R.raw.m16),
                opened.getIntegerArrayListExtra("audio"));

        // A later tap starts from an empty list: the single verse 17 alone.
        lv.performItemClick(null, 2, 2);
        // getNextStartedActivity removes each intent it returns, so this reads the second tap's
        // intent and not the first again.
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(R.raw.m17), opened.getIntegerArrayListExtra("audio"));
        assertEquals(17, opened.getIntExtra("bf", 0));
    }
}
