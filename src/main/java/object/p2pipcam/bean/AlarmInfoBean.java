package object.p2pipcam.bean;

/**
 * One alarm message: the camera did (uid), its URL-encoded UTF-8 nickname, the action code (dz)
 * and the date (yyyyMMddHHmm...).
 */
public class AlarmInfoBean {
	private String uid;
	private String nickname;
	private String dz;
	private String date;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
