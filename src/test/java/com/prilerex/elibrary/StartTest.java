/*
 * Checks the app's first screens under Robolectric. After two seconds of main-looper time, a
 * splash with no stored login must hand off to boarding, whose title is checked. Every layout in
 * the named families must inflate under both the light and the dark theme.
 */
package com.prilerex.elibrary;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import com.prilerex.elibrary.activity.BoardingActivity;
import com.prilerex.elibrary.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensBoardingWhenLoggedOut() {
        // This expects that no login is stored when the test runs.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BoardingActivity.class.getName(), next.getComponent().getClassName());
        BoardingActivity boarding = TestSupport.start(next);
        TextView title = boarding.findViewById(R.id.txt_title);
        assertEquals("eLibrary Official", title.getText().toString());
    }

    @Test
    public void everyLayoutInflatesUnderBothThemes() throws Exception {
        // Each theme gets its own inflater over a ContextThemeWrapper, so theme attributes in the
        // layouts resolve against that theme.
        for (int theme : new int[]{R.style.AppTheme, R.style.AppThemeDark}) {
            LayoutInflater inflater = LayoutInflater.from(
                    new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
            // Reflection over R.layout's static int fields lists every layout id, so new layouts
            // in these name families are covered without editing the test.
            for (Field layout : R.layout.class.getFields()) {
                if (layout.getName().startsWith("activity_") || layout.getName().startsWith("item_")
                        || layout.getName().startsWith("fragment_") || layout.getName().startsWith("dialog")
                        || layout.getName().startsWith("layout_") || layout.getName().equals("pagination_item")) {
                    // getInt(null) reads the static field. A layout that cannot inflate under a
                    // theme throws here and fails the test, and the assertion message names the
                    // layout.
                    View view = inflater.inflate(layout.getInt(null), null);
                    assertNotNull(layout.getName(), view);
                }
            }
        }
    }
}
