/*
 * Reports a freshly registered user by name. Blank content is refused on the client with a toast
 * and the screen stays open. A logged-in user's report succeeds and the screen finishes. A
 * visitor's report gets a failure toast and the screen stays open.
 */
package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.lorretro.app.Boss;
import com.lorretro.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting a user (from the "更多" menu of the user's page): the content is required; a visitor's
 * report is refused by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportUserActivityTest {

	@Test
	public void reportsAUser() throws Exception {
		// The name is a letter plus the phone number from index 5 on, so each run reports a
		// different user.
		String him = "r" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), him, "secret1");
		Boss.logIn();
		ReportUserActivity report = Boss.start(ReportUserActivity.class, new Intent().putExtra("name", him));
		// Two spaces count as empty, so the content is checked after trimming.
		Boss.type(report, R.id.jubao_text, "  ");
		Boss.click(report, R.id.start_jubao);
		assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		Boss.type(report, R.id.jubao_text, "发广告骚扰");
		Boss.click(report, R.id.start_jubao);
		// The screen finishes only after the server accepts the report.
		Boss.waitFor(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVisitorsReportIsRefused() throws Exception {
		String him = "q" + Boss.newPhone().substring(5);
		Boss.register(Boss.newPhone(), him, "secret1");
		// A visitor session is used instead of logIn, and the server refuses it.
		Boss.visit();
		ReportUserActivity report = Boss.start(ReportUserActivity.class, new Intent().putExtra("name", him));
		Boss.type(report, R.id.jubao_text, "发广告骚扰");
		Boss.click(report, R.id.start_jubao);
		Boss.toast("举报失败");
		assertFalse(report.isFinishing());
	}
}
