/*
 * Opens Scannews with a page address in the url extra and checks that the fetched privacy, service
 * and about pages each contain a known phrase.
 */
package com.galbebex.myapplication;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class PagesTest extends AppTest {
    String page(String url) {
        Intent intent = new Intent(app(), Scannews.class).putExtra("url", url);
        // Returns the text the activity has put into its news view once setup has run.
        return text(Robolectric.buildActivity(Scannews.class, intent).setup().get(), R.id.news);
    }

    @Test
    public void privacyServiceAndAboutPagesAreFetched() {
        assertTrue(page("https://static.example/shifu/yinsi.html").contains("我们不会向第三方出售您的个人信息"));
        assertTrue(page("https://assets.example/shifu/kefu.html").contains("400-000-0000"));
        assertTrue(page("https://assets.example/shifu/aboutus.html").contains("为维修师傅提供接单"));
    }
}
