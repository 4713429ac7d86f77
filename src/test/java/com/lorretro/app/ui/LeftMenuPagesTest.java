/*
 * Opens the two left-menu pages directly. The recommend test checks the web view's loaded address
 * and fetches that address over the network to check the page content. It then drives the web view
 * client with an apk address to check that a VIEW intent starts the download, and that the header
 * button finishes the screen. The about test checks the header title and the version label.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** The pages of the left menu: recommended apps (RecommendApp) and about (InRegardToActivity). */
public class LeftMenuPagesTest {

	@Test
	public void showsTheRecommendPageAndDownloadsApks() throws Exception {
		RecommendApp screen = Boss.start(RecommendApp.class, new Intent());
		WebView web = (WebView) screen.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://api.service.example/boss-api/software/recommend?&devicetype=1", url);
		// This is a real network fetch of the loaded address, so the test needs the service to be
		// reachable.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("推荐软件"));
		}
		// Calling onPageStarted with an apk address is where the screen's client hands the
		// download to a VIEW intent.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://api.service.example/fengtu.apk", null);
		Intent download = Boss.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://api.service.example/fengtu.apk", download.getDataString());
		Boss.click(screen, R.id.header_menu_or_return);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutShowsTheVersion() {
		InRegardToActivity about = Boss.start(InRegardToActivity.class, new Intent());
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.header_title)).getText().toString());
		assertEquals("版本号: 1.0", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
	}
}
