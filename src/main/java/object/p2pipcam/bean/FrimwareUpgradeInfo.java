/*
 * Carries one camera's firmware upgrade data across Android components as a Parcelable: identity,
 * credentials, local and server versions, download server, file path and a status number.
 * writeToParcel writes the eight strings and then the int, and the private Parcel constructor
 * reads them back in the same order. CREATOR is the entry point the platform uses to rebuild
 * single instances and arrays. toString gives a debug line that leaves out user and password.
 */
package object.p2pipcam.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A camera whose firmware the account server has newer; passed in the "firmware" list extras. */
public class FrimwareUpgradeInfo implements Parcelable {
	private String did;
	private String name;
	private String user;
	private String pwd;
	private String localVer;
	private String serverVer;
	private String downServer;
	private String filePath;
	/**
	 * The status number, zero until set.
	 */
	private int statu;

	public FrimwareUpgradeInfo() {
	}

	/**
	 * Must read the fields in exactly the order writeToParcel writes them, because a mismatch
	 * silently puts values into the wrong fields.
	 */
	private FrimwareUpgradeInfo(Parcel in) {
		did = in.readString();
		name = in.readString();
		user = in.readString();
		pwd = in.readString();
		localVer = in.readString();
		serverVer = in.readString();
		downServer = in.readString();
		filePath = in.readString();
		statu = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(did);
		out.writeString(name);
		out.writeString(user);
		out.writeString(pwd);
		out.writeString(localVer);
		out.writeString(serverVer);
		out.writeString(downServer);
		out.writeString(filePath);
		out.writeInt(statu);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	/**
	 * Parcelable requires a public static field named CREATOR, and newArray supplies typed arrays
	 * for parcelled lists.
	 */
	public static final Parcelable.Creator<FrimwareUpgradeInfo> CREATOR = new Parcelable.Creator<FrimwareUpgradeInfo>() {
		@Override
		public FrimwareUpgradeInfo createFromParcel(Parcel in) {
			return new FrimwareUpgradeInfo(in);
		}

		@Override
		public FrimwareUpgradeInfo[] newArray(int size) {
			return new FrimwareUpgradeInfo[size];
		}
	};

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getLocalVer() {
		return localVer;
	}

	public void setLocalVer(String localVer) {
		this.localVer = localVer;
	}

	public String getServerVer() {
		return serverVer;
	}

	public void setServerVer(String serverVer) {
		this.serverVer = serverVer;
	}

	public String getDownServer() {
		return downServer;
	}

	public void setDownServer(String downServer) {
		this.downServer = downServer;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getStatu() {
		return statu;
	}

	public void setStatu(int statu) {
		this.statu = statu;
	}

	@Override
	public String toString() {
		return "FrimwareUpgradeInfo [did=" + did + ", name=" + name + ", localVer=" + localVer
				+ ", serverVer=" + serverVer + ", downServer=" + downServer + ", filePath="
				+ filePath + ", statu=" + statu + "]";
	}
}
