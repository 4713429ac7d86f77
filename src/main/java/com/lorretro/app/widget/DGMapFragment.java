/*
 * Queries a sports-map server for what lies around a position and turns each JSON reply into lists
 * of activities, places, sellers or users that are handed to updataMap. Each action handler
 * collects request values from its arguments and from app-wide state on the DGApplication
 * singleton, then sends them through NetworkService with a SearchByPoiCallBack. The callback's
 * index tells onSuccess which JSON shape to read and which list type to build. onNearByAction
 * picks one of three endpoints depending on whether a place id or an activity id is set on the
 * application. A reply reaches updataMap only when ResultObject reports result code 0 and every
 * record parses.
 */
package com.lorretro.app.widget;

import android.os.Bundle;
import android.view.View;

import com.lorretro.app.R;
import com.lorretro.app.application.DGApplication;
import com.lorretro.app.bean.ActivityEntity;
import com.lorretro.app.bean.ActivityList;
import com.lorretro.app.bean.PersonList;
import com.lorretro.app.bean.PlaceEntity;
import com.lorretro.app.bean.PlaceList;
import com.lorretro.app.bean.SellerEntity;
import com.lorretro.app.bean.SellerList;
import com.lorretro.app.bean.UserEntity;
import com.lorretro.app.enumeration.MainAction;
import com.lorretro.app.httpmanager.NetworkService;
import com.lorretro.app.httpmanager.ResultObject;
import com.lorretro.app.shared.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGMapFragment extends AbsDGMapFragment {

	private PersonList persons = null;

	/**
	 * Replaced with a new list each time an activity search (index 0) succeeds, so it always holds
	 * the latest activity results.
	 */
	private ActivityList activityList;

	private SharedPreferenceUtils utils = new SharedPreferenceUtils();

	private NetworkService mService = new NetworkService(getActivity());

	/**
	 * The action is stored as its ordinal, so reordering the MainAction constants changes the int
	 * saved for a given action.
	 */
	public static DGMapFragment newInstance(MainAction action) {
		DGMapFragment fragment = new DGMapFragment();
		Bundle b = new Bundle();
		b.putInt(ACTION, action.ordinal());
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected void onNearByAction(double latitude, double longitude) {
		super.onNearByAction(latitude, longitude);
		// A non-zero place id takes priority over the activity id, and nearby players are searched
		// only when both are zero; e.g. place id 12 with activity id 5 sends pid "12" to the place
		// endpoint.
		if (DGApplication.getInstance().getPlaceId() != 0) {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("pid", DGApplication.getInstance().getPlaceId() + "");
			ajaxParams.put("pageNo", "-1");
			// Sent as a GET, while the other handlers use postNetwor.
			mService.getNetwor("https://api.sportsmap.example/boss-api/place/getPlaceNearUser", ajaxParams,
					new SearchByPoiCallBack(3));
		} else if (DGApplication.getInstance().getActivityId() != 0) {
			AjaxParams ajaxParams = new AjaxParams();
			// These coordinates come from the application's stored longitude and latitude, not
			// from this method's arguments.
			ajaxParams.put("longitude", DGApplication.getInstance().longitude + "");
			ajaxParams.put("latitude", DGApplication.getInstance().latitude + "");
			ajaxParams.put("acid", DGApplication.getInstance().getActivityId() + "");
			ajaxParams.put("pageNo", "0");
			mService.getNetwor("https://api.sportsmap.example/boss-api/activity/getActivityJoinUser", ajaxParams,
					new SearchByPoiCallBack(6));
		} else {
			// Nearby players are searched around the given coordinates, limited to the user's
			// sport (spcid).
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
			ajaxParams.put("latitude", latitude + "");
			ajaxParams.put("longitude", longitude + "");
			// The radius sent is three times the application-wide range, the same factor the
			// activity, place and seller searches use.
			ajaxParams.put("range", (DGApplication.getInstance().range * 3L) + "");
			ajaxParams.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
			mService.getNetwor("https://api.sportsmap.example/boss-api/user/searchnearbyplayerslimitdist", ajaxParams,
					new SearchByPoiCallBack(5));
		}
	}

	@Override
	protected void onActivityAction(double latitude, double longitude) {
		super.onActivityAction(latitude, longitude);
		DGApplication application = DGApplication.getInstance();
		AjaxParams params = new AjaxParams();
		// The key here is spelled "sessionId", while the nearby and friend requests send
		// "sessionid".
		params.put("sessionId", application.getUserEntity().getSessionId());
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
		params.put("range", (application.range * 3L) + "");
		// Index 0 makes onSuccess read the reply as activities.
		SearchByPoiCallBack back = new SearchByPoiCallBack(0);
		String url = mService.getActivityUrl("searchByPoi");
		mService.postNetwor(url, params, back);

	}

	@Override
	protected void onPlaceAction(double latitude, double longitude) {
		super.onPlaceAction(latitude, longitude);
		DGApplication application = DGApplication.getInstance();
		AjaxParams params = new AjaxParams();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
		params.put("range", (application.range * 3L) + "");
		// Index 1 makes onSuccess read the reply as places, keyed by "pid".
		SearchByPoiCallBack back = new SearchByPoiCallBack(1);
		String url = mService.getPlaceUrl("searchPlacebyPoi");
		mService.postNetwor(url, params, back);
	}

	@Override
	protected void onSellerAction(double latitude, double longitude) {
		super.onSellerAction(latitude, longitude);
		DGApplication application = DGApplication.getInstance();
		AjaxParams params = new AjaxParams();
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("spcid", DGApplication.getInstance().getUserEntity().getSpcid() + "");
		params.put("range", (application.range * 3L) + "");
		// Index 2 makes onSuccess read the reply as sellers, keyed by "bid".
		SearchByPoiCallBack back = new SearchByPoiCallBack(2);
		String url = mService.getSellerUrl("searchBizByPoi");
		mService.postNetwor(url, params, back);
	}

	@Override
	protected void onFriendAction(double latitude, double longitude) {
		super.onFriendAction(latitude, longitude);
		AjaxParams params = new AjaxParams();
		// Unlike the other searches, this one sends no range or spcid; the friend set is filtered
		// by the application's relation value instead.
		params.put("sessionid", DGApplication.getInstance().getUserEntity().getSessionId());
		params.put("latitude", latitude + "");
		params.put("longitude", longitude + "");
		params.put("relation", DGApplication.getInstance().getRelation() + "");
		SearchByPoiCallBack back = new SearchByPoiCallBack(4);
		String url = mService.getUrl("getUserfriendsonmap");
		mService.postNetwor(url, params, back);
	}

	// index selects how the response is parsed: 0 activities, 1 places, 2 sellers, 3-6 users
	public class SearchByPoiCallBack extends AjaxCallBack<String> {

		/**
		 * Fixed at construction; onSuccess uses it to pick the parser. Values other than 0 to 6
		 * match no case, so nothing is drawn.
		 */
		private int index;

		public SearchByPoiCallBack(int index) {
			this.index = index;
		}

		/**
		 * Only defers to the base class; progress is not shown.
		 */
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		/**
		 * Only defers to the base class, so a failed request leaves the map without an update and
		 * reports nothing here.
		 */
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
		}

		@Override
		public void onSuccess(String t) {
			try {
				// The body is parsed as an array before the result code is read. Case 5 ignores
				// this array and parses the body again as an object.
				JSONArray obj = ResultObject.getInstance().parseJsonArray(t);
				if (ResultObject.getInstance().resultCode == 0) {
					switch (index) {
					case 0:
						// Assigns the outer fragment's field, not a local, so the activity list
						// outlives this callback.
						activityList = new ActivityList();
						List<ActivityEntity> aentityList = new ArrayList<>();
						for (int i = 0; i < obj.length(); i++) {
							ActivityEntity entity = new ActivityEntity();
							// An element that is not a JSON object makes this cast throw, and the
							// catch below drops the whole reply.
							JSONObject jobect = (JSONObject) obj.get(i);
							entity.setId(jobect.getInt("acid"));
							entity.setLatitude(jobect.getDouble("latitude"));
							entity.setLongitude(jobect.getDouble("longitude"));
							entity.setName(jobect.getString("name"));
							entity.setPicsrc(jobect.getString("picsrc"));
							entity.setStartTime(jobect.getString("starttime"));
							entity.setEndTime(jobect.getString("endtime"));
							entity.setLocation(jobect.getString("address"));
							// org.json getInt throws when the key is missing or the value is not a
							// number, so every field read here is required for every record.
							entity.setDistance(jobect.getInt("dis"));
							entity.setPersonNum(jobect.getString("activityUserNum"));
							entity.setIfIEnter(jobect.getInt("ifIEnter"));
							entity.setLastTime(jobect.getString("deadline"));
							// Copied into a String array of the same length; an empty group gives
							// an empty array rather than null.
							JSONArray picArray = jobect.getJSONArray("upPicturesGroup");
							String[] pics = new String[picArray.length()];
							for (int j = 0; j < picArray.length(); j++) {
								pics[j] = picArray.getString(j);
							}
							entity.setUpPicturesGroup(pics);
							aentityList.add(entity);

						}
						activityList.setEntityList(aentityList);
						updataMap(activityList);
						break;
					case 1:
						PlaceList mPlaceList = new PlaceList();
						List<PlaceEntity> mPlaceEntities = new ArrayList<PlaceEntity>();
						for (int i = 0; i < obj.length(); i++) {
							JSONObject jobect = (JSONObject) obj.get(i);
							PlaceEntity entity = new PlaceEntity();
							entity.setId(jobect.getInt("pid"));
							entity.setName(jobect.getString("name"));
							entity.setCounty(jobect.getString("county"));
							entity.setCapacity(jobect.getString("capacity"));
							entity.setUsernum(jobect.getInt("usernum"));
							entity.setAddress(jobect.getString("address"));
							entity.setLatitude(jobect.getDouble("latitude"));
							entity.setLongitude(jobect.getDouble("longitude"));
							entity.setDis(jobect.getInt("dis"));
							entity.setPicsrc(jobect.getString("picsrc"));
							entity.setPhone(jobect.getString("phone"));
							mPlaceEntities.add(entity);

						}
						mPlaceList.setEntityList(mPlaceEntities);
						updataMap(mPlaceList);
						break;
					case 2:
						SellerList mSellerList = new SellerList();
						List<SellerEntity> mSellerEntities = new ArrayList<SellerEntity>();
						for (int i = 0; i < obj.length(); i++) {
							JSONObject jobect = (JSONObject) obj.get(i);
							SellerEntity entity = new SellerEntity();
							entity.setId(jobect.getInt("bid"));
							entity.setName(jobect.getString("name"));
							entity.setAddress(jobect.getString("address"));
							entity.setLatitude(jobect.getDouble("latitude"));
							entity.setLongitude(jobect.getDouble("longitude"));
							entity.setPicsrc(jobect.getString("picsrc"));
							entity.setDis(jobect.getInt("dis"));
							entity.setSpcid(jobect.getInt("spcid"));
							entity.setIfIFocus(jobect.getInt("ifIFocus"));
							entity.setPhone(jobect.getString("phone"));
							entity.setIntro(jobect.getString("intro"));
							mSellerEntities.add(entity);
						}
						mSellerList.setEntityList(mSellerEntities);
						updataMap(mSellerList);
						break;
					case 3:
						// Index 3 handles users near the selected place. Here isVisitor is taken
						// from the reply, while cases 4 and 6 force it to 1.
						PersonList personList1 = new PersonList();
						List<UserEntity> userList1 = new ArrayList<>();
						for (int i = 0; i < obj.length(); i++) {
							JSONObject json = obj.getJSONObject(i);
							UserEntity user = new UserEntity();
							user.setPicsrc(json.getString("picsrc"));
							user.setName(json.getString("name"));
							user.setCrazyModel(json.getString("crazyModel"));
							user.setSex(json.getInt("sex"));
							user.setNick(json.getString("nick"));
							user.setLongitude(json.getDouble("longitude"));
							user.setLatitude(json.getDouble("latitude"));
							user.setBirthday(json.getLong("birthday"));
							user.setDistance(json.getInt("dis"));
							user.setSportLevelName(json.getString("sportLevelName"));
							user.setSportLevelPicsrc(json.getString("sportLevelPicsrc"));
							user.setPoint(json.getInt("point"));
							user.setIsVisitor(json.getInt("isVisitor"));
							userList1.add(user);
						}
						personList1.setEntityList(userList1);
						updataMap(personList1);
						break;
					case 4:
						PersonList personList2 = new PersonList();
						// The body is parsed a second time instead of reusing obj; both parses
						// read the same text t.
						JSONArray jsArray = ResultObject.getInstance().parseJsonArray(t);
						List<UserEntity> userlists = new ArrayList<>();
						for (int i = 0; i < jsArray.length(); i++) {
							UserEntity user = new UserEntity();
							JSONObject obj1 = jsArray.getJSONObject(i);
							user.setNick(obj1.getString("nick"));
							user.setName(obj1.getString("name"));
							user.setCrazyModel(obj1.getString("crazyModel"));
							user.setSignature(obj1.getString("signature"));
							// The same picsrc value is stored both as the url and as the picture
							// source.
							user.setUrl(obj1.getString("picsrc"));
							user.setPicsrc(obj1.getString("picsrc"));
							user.setDistance(obj1.getInt("dis"));
							user.setPoint(obj1.getInt("point"));
							user.setBirthday(obj1.getLong("birthday"));
							user.setLatitude(obj1.getDouble("latitude"));
							user.setLongitude(obj1.getDouble("longitude"));
							user.setSportLevelPicsrc(obj1.getString("sportLevelPicsrc"));
							// Every friend is marked with isVisitor 1 whatever the server holds.
							user.setIsVisitor(1);
							userlists.add(user);
						}
						personList2.setEntityList(userlists);
						updataMap(personList2);
						break;
					case 5:
						PersonList personList3 = new PersonList();
						// This endpoint wraps its users in an object under "nearbyusers", so the
						// top-level array from the earlier parse is not used.
						JSONObject jsobject2 = ResultObject.getInstance().parseJson(t);
						JSONArray jsArray2 = jsobject2.getJSONArray("nearbyusers");
						List<UserEntity> userlists1 = new ArrayList<>();
						for (int i = 0; i < jsArray2.length(); i++) {
							UserEntity user = new UserEntity();
							JSONObject obj1 = jsArray2.getJSONObject(i);
							user.setNick(obj1.getString("nick"));
							user.setName(obj1.getString("name"));
							user.setBirthday(obj1.getLong("birthday"));
							// sex is read as a string and parsed, so a non-numeric value throws
							// NumberFormatException and the whole reply is dropped.
							user.setSex(Integer.parseInt(obj1.getString("sex")));
							user.setSignature(obj1.getString("signature"));
							user.setUrl(obj1.getString("picsrc"));
							user.setPicsrc(obj1.getString("picsrc"));
							user.setDistance(obj1.getInt("dis"));
							user.setLongitude(obj1.getDouble("longitude"));
							user.setLatitude(obj1.getDouble("latitude"));
							user.setIsVisitor(obj1.getInt("isVisitor"));
							String crazyModel = obj1.getString("crazyModel");
							user.setCrazyModel(crazyModel);
							user.setSportLevelPicsrc(obj1.getString("sportLevelPicsrc"));
							// point may come back as JSON null, empty or a number in text form.
							// Both null and empty become 0, so "15" gives 15 and "" gives 0. Any
							// other text that is not an integer still throws.
							String point = obj1.getString("point");
							if (point != null && !"null".equals(point) && !"".equals(point)) {
								user.setPoint(Integer.parseInt(point));
							} else {
								user.setPoint(0);
							}
							userlists1.add(user);
						}
						personList3.setEntityList(userlists1);
						updataMap(personList3);
						break;
					case 6:
						PersonList personList4 = new PersonList();
						List<UserEntity> userList4 = new ArrayList<>();
						for (int i = 0; i < obj.length(); i++) {
							JSONObject json = obj.getJSONObject(i);
							UserEntity user = new UserEntity();
							user.setPicsrc(json.getString("picsrc"));
							user.setName(json.getString("name"));
							user.setSex(json.getInt("sex"));
							user.setNick(json.getString("nick"));
							user.setLongitude(json.getDouble("longitude"));
							user.setLatitude(json.getDouble("latitude"));
							user.setBirthday(json.getLong("birthday"));
							// This endpoint reports distance under "distance", where the other
							// user replies use "dis".
							user.setDistance(json.getInt("distance"));
							user.setSportLevelName(json.getString("sportLevelName"));
							user.setSportLevelPicsrc(json.getString("sportLevelPicsrc"));
							// Activity participants are always marked with isVisitor 1.
							user.setIsVisitor(1);
							user.setPoint(json.getInt("point"));
							user.setCrazyModel(json.getString("crazyModel"));
							userList4.add(user);
						}
						personList4.setEntityList(userList4);
						updataMap(personList4);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each button first sets the inherited index, so its value is already set when location()
	 * runs: 0 for the location image, 1 for the select image. Other view ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loaction_imageview:
			index = 0;
			location();
			break;
		case R.id.select_imageview:
			index = 1;
			location();
			break;
		}
	}

}
