package com.lorretro.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretro.app.Boss;
import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyrRecordTest {

	@Test
	public void listsWhatIPublishedAndOpensItsEditScreen() throws Exception {
		Boss.logIn();
		String sid = DGApplication.getInstance().getUser_2().getSessionId(), at = "39.98";
		Boss.call("place/publishPlace", "sessionId", sid, "name", "西山球场", "latitude", at, "longitude", at, "capacity", "20");
		Boss.call("activity/publishActivity", "sessionId", sid, "name", "周末篮球", "latitude", at, "longitude", at,
				"starttime", "2027-1-2 9:0:00", "endtime", "2027-1-2 11:0:00", "deadline", "2027-1-1 9:0:00");
		Boss.call("biz/publishBiz", "sessionId", sid, "name", "运动用品店", "latitude", at, "longitude", at);
		MyrRecord screen = Boss.start(MyrRecord.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.jilu_list);
		Boss.waitFor(() -> list.getCount() == 3);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		assertEquals("运动用品店 修改商家", row(list, 0));
		assertEquals("周末篮球 修改活动", row(list, 1));
		assertEquals("西山球场 修改场所", row(list, 2));
		assertEquals("审核状态: 未审核", ((TextView) list.getChildAt(2).findViewById(R.id.myrecor_9)).getText().toString());
		list.getChildAt(2).findViewById(R.id.fufe_action).performClick();
		Intent edit = Boss.nextStarted();
		assertEquals(AddPlaceActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("西山球场", Boss.call("place/getPlace", "pid", "" + edit.getIntExtra("pid", 0)).getString("name"));
		list.getChildAt(0).findViewById(R.id.fufe_action).performClick();
		assertEquals(AddSellerActivity.class.getName(), Boss.nextStarted().getComponent().getClassName());
	}

	@Test
	public void nothingPublishedSaysSo() throws Exception {
		Boss.logIn();
		Boss.start(MyrRecord.class, new Intent());
		Boss.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("您还未发布过任何记录!", ShadowToast.getTextOfLatestToast());
	}

	private static String row(ListView list, int i) {
		View row = list.getChildAt(i);
		return ((TextView) row.findViewById(R.id.myrecor_1)).getText() + " "
				+ ((TextView) row.findViewById(R.id.fufe_action)).getText();
	}
}
