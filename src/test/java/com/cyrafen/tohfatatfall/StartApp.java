package com.cyrafen.tohfatatfall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host: `mvn -q test -Dtest=StartApp`. Its name keeps it
 * out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The host's part: creates broadcastService and hands its binder to bindService, as Android would. */
    static broadcastService bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        broadcastService service = Robolectric.setupService(broadcastService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, broadcastService.class), service.onBind(null));
        return service;
    }

    @Test
    public void start() {
        bindPlaybackService();
        Matn_headTitles activity = Robolectric.buildActivity(Matn_headTitles.class).setup().get();
        ListView lv = activity.findViewById(R.id.lv);
        ListAdapter rows = lv.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            TextView title = rows.getView(i, null, lv).findViewById(R.id.txTitle);
            System.out.println(title.getText());
        }
    }
}
