/*
 * Holds one user's profile, presence and relation data as a mutable bean built on BaseEntity,
 * which supplies the id, latitude and longitude fields set here. Most accessors only read or write
 * a field. getNick, getSignature and getSportLevelName instead return a fallback when the stored
 * text is null, blank or the literal word "null", so display code gets a usable value. Instances
 * are built empty and filled through setters, or through one of two shortcut constructors.
 */
package com.lorretro.app.bean;

public class UserEntity extends BaseEntity {
	
	/**
	 * 关联关系
	 */
	public static int VIP_0 =0;//普通用户
	
	/**
	 * These codes, together with VIP_0 above, run from 0 to 4. They are not final, so Java reads
	 * their current value at run time instead of inlining it into callers.
	 */
	public static int VIP_1 =1;//好友
	
	public static int VIP_2 =2;//已关注
	
	public static int VIP_3 =3;//已被关注
	
	public static int VIP_4 =4;//陌生人
	

	/**参加活动的当前用户信息*/
	private String joinUserInfo;
	

	
	
	/**
	 * 是否是游客
	 */
	private int isVisitor;
	private String place;//当前所在地点
	private String job;
	private String picsrc;
	private String sessionId;
	
	
	/**
	 * 运动级别
	 */
	private String sportLevelName;
	
	/**
	 * 运动级别图片
	 */
	private String sportLevelPicsrc;
	
	
	/**
	 * 是否隐身0不隐身,1:隐身
	 */
	private int hide = 0;
	
	/**
	 * 是否在线 1：在线 0：不在线
	 */	
	private int online = 0;

	/**
	 * 积分 
	 */
	private int point = 0;
	
	/**姓名(注册上去用的)*/
	private String name;

	/**
	 * 用户名字 
	 */
	private String nick;
	
	/**手机号码*/
	private String phone;
	
	/**
	 * 用户签名
	 */
	private String signature;

	/**
	 * 爱好运动类型
	 */
	private int spcid;
	
	/**
	 * 性别 1 为男 2 为女
	 */
	private int sex;
	
	/**
	 * 用户生日 时间戳格式
	 */
	private long birthday;
	
	/**
	 * 发布活动与当前人的距离 米
	 */
	private int distance;
	
	/**
	 * 详情图片地址
	 */
	private String url;
	/**
	 * Grade (the server's "grade"), as PersonList.getAllVipUsers matches it
	 */
	private int gride;
	
	private int age;
	private int uid;
	private String pwd;
	private String email;
	private int order;
	
	
	public UserEntity() {
		super();
	}

	/**
	 * Assigns only the twelve passed values. Every other field keeps its declared default: for
	 * example hide and online stay 0, crazymodelduration stays "-1" and city stays "".
	 */
	public UserEntity(double latitude,double longitude,String nick,String signature,int sex,int distance,int order,int gride,int age,String url,String name,int point) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.nick = nick;
		this.signature = signature;
		this.sex = sex;
		this.distance = distance;
		this.gride = gride;
		this.url = url;
		this.age = age;
		this.order = order;
		this.name = name;
		this.point = point;
	}
	
	/**
	 * Minimal form holding only an id and a nick. Because name stays null, getNick returns null
	 * when the nick passed here is blank.
	 */
	public UserEntity(int id,String nick){
		this.id = id;
		this.nick = nick;
	}
	/**最近一周上线数*/
	private int weekonline;
	
	
	public int getWeekonline() {
		return weekonline;
	}

	public void setWeekonline(int weekonline) {
		this.weekonline = weekonline;
	}

	public String getJoinUserInfo() {
		return joinUserInfo;
	}
	public void setJoinUserInfo(String joinUserInfo) {
		this.joinUserInfo = joinUserInfo;
	}
	
	
	private String qq;
	
	
	
	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	private int joinUserStatus;
	
	public int getJoinUserStatus() {
		return joinUserStatus;
	}

	public void setJoinUserStatus(int joinUserStatus) {
		this.joinUserStatus = joinUserStatus;
	}

	public int getIsVisitor() {
		return isVisitor;
	}

	public void setIsVisitor(int isVisitor) {
		this.isVisitor = isVisitor;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}



	public int getHide() {
		return hide;
	}

	public void setHide(int hide) {
		this.hide = hide;
	}

	public String getPicsrc() {
		return picsrc;
	}

	public void setPicsrc(String picsrc) {
		this.picsrc = picsrc;
	}



	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		// Falls back to name when nick is null, empty after trimming, or the text "null". For
		// example, a nick of " null " trims to "null", so name is returned, which may itself be
		// null.
		if(nick == null || "".equals(nick.trim()) || "null".equals(nick.trim())){
			return this.name;
		}
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSignature() {
		// A null, blank or "null" signature is never returned; a fixed placeholder line is
		// returned instead, so the result is never null.
		if(signature == null || "".equals(signature.trim()) || "null".equals(signature.trim())){
			return "这家伙很懒,没有签名!";
		}
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getSpcid() {
		return spcid;
	}

	public void setSpcid(int spcid) {
		this.spcid = spcid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getGride() {
		return gride;
	}

	public void setGride(int gride) {
		this.gride = gride;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	private long upsid;

	public long getUpsid() {
		return upsid;
	}

	public void setUpsid(long upsid) {
		this.upsid = upsid;
	}

	/**
	 * Stored as text, with "-1" as the value held until a setter replaces it.
	 */
	private String crazymodelduration = "-1"; // 疯狂模式持续时间
	private String sportcatery;//参加的运动类型
	
	private int visibleonmap;//自己的信息是否可见
	
	public String getSportcatery() {
		return sportcatery;
	}

	public void setSportcatery(String sportcatery) {
		this.sportcatery = sportcatery;
	}

	public int getVisibleonmap() {
		return visibleonmap;
	}

	public void setVisibleonmap(int visibleonmap) {
		this.visibleonmap = visibleonmap;
	}

	public String getCrazymodelduration() {
		return crazymodelduration;
	}

	public void setCrazymodelduration(String crazymodelduration) {
		this.crazymodelduration = crazymodelduration;
	}
	
	/**
	 * 用户之间的关系
	 */
	private int relation;

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}
	
	/**
	 * Starts as an empty string, so getCity returns null only after setCity(null).
	 */
	private String city = "";
	
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getSportLevelName() {
		// Uses the same null, blank or "null" test as getNick, but substitutes a fixed level label
		// rather than another field.
		if(sportLevelName == null || "".equals(sportLevelName.trim()) || "null".equals(sportLevelName.trim())){
			return "酱油党";
		}
		return sportLevelName;
	}

	public void setSportLevelName(String sportLevelName) {
		this.sportLevelName = sportLevelName;
	}

	public String getSportLevelPicsrc() {
		return sportLevelPicsrc;
	}

	public void setSportLevelPicsrc(String sportLevelPicsrc) {
		this.sportLevelPicsrc = sportLevelPicsrc;
	}
	/**备注*/
	private String notename;
	public String getNotename() {
		return notename;
	}

	public void setNotename(String notename) {
		this.notename = notename;
	}

	private String crazyModel;
	
	public String getCrazyModel() {
		return crazyModel;
	}

	public void setCrazyModel(String crazyModel) {
		this.crazyModel = crazyModel;
	}
	
	
	private String onlineModel;
	
	public String getOnlineModel() {
		return onlineModel;
	}

	public void setOnlineModel(String onlineModel) {
		this.onlineModel = onlineModel;
	}
	
}
