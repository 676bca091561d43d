/*
 * Opens the help list from the main screen and walks all eight topics. The list must show the
 * titles in order. Each tap must start ShowHelpActivity with the right title and a WebView loading
 * the matching asset file. The back image must finish both screens.
 */
package com.welvivik.administrator.therapeuticapparatus;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.ui.HelpActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.MainActivity;
import com.welvivik.administrator.therapeuticapparatus.ui.ShowHelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @Test
    public void helpImageOpensTopicsAndEachTopicShowsItsTitleAndPicture() throws Exception {
        // Each row pairs the text shown in the list with the asset file that topic loads.
        String[][] topics = {{"使用说明", "shuomingshu2.png"}, {"自动模式", "help_auto.png"}, {"手法模式", "help_shoufa.png"},
                {"颈部模式", "help_jing.png"}, {"腰部模式", "help_yao.png"}, {"肩部模式", "help_jian.png"},
                {"关节模式", "help_guanjie.png"}, {"减肥模式", "help_jianfei.png"}};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_help).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        ListView list = help.findViewById(R.id.lst_help);
        // The adapter holds exactly these topics.
        assertEquals(topics.length, list.getAdapter().getCount());

        for (int i = 0; i < topics.length; i++) {
            assertEquals(topics[i][0], list.getAdapter().getItem(i));
            // Each tap starts ShowHelpActivity, which is built from that intent and checked before
            // moving on.
            shadowOf(list).performItemClick(i);
            Intent show = shadowOf(help).getNextStartedActivity();
            assertEquals(ShowHelpActivity.class.getName(), show.getComponent().getClassName());
            ShowHelpActivity page = Robolectric.buildActivity(ShowHelpActivity.class, show).setup().get();
            // Only the first topic has a title of its own; the rest share one.
            assertEquals(i == 0 ? "使用说明" : "使用指南", ((TextView) page.findViewById(R.id.txt_tittle)).getText().toString());
            WebView picture = page.findViewById(R.id.web_show_help);
            assertEquals("file:///android_asset/" + topics[i][1], shadowOf(picture).getLastLoadedUrl());
            // Opening the asset throws IOException if the file is absent, so this checks the
            // packaged file as well as the URL.
            page.getAssets().open(topics[i][1]).close();
            page.findViewById(R.id.img_return).performClick();
            assertTrue(page.isFinishing());
        }
        // Back on the list, the return image finishes the help screen itself.
        help.findViewById(R.id.img_return).performClick();
        assertTrue(help.isFinishing());
    }
}
