package com.torbedor.iReader.plugin.dync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginDyncLoaderTest {

    @Test
    public void webUrlOpensTheWebPageAndAPageTheAppLacksIsNamed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        PluginDyncLoader.openPlugin(main, "https://example.com/help", null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/help", web.getStringExtra("url"));

        PluginDyncLoader.openPlugin(main, "plugin://pluginwebdiff_bookdetail/PersonalFragment?id=7", null);
        Intent plugin = shadowOf(main).getNextStartedActivity();
        ActivityPluginPage page = Robolectric.buildActivity(ActivityPluginPage.class, plugin).setup().get();
        String text = ((TextView) page.findViewById(R.id.plugin_page_missing)).getText().toString();
        assertEquals("本应用未包含此页面：PersonalFragment\nplugin://pluginwebdiff_bookdetail/PersonalFragment?id=7", text);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("PersonalFragment"));
    }
}
