/*
 * A serializable record of one camera's connection data: device id, name, user, password and a
 * status number.
 */
package object.p2pipcam.bean;

import java.io.Serializable;

/** One camera's connection data; travels in the "listcamera" extra. */
public class CameraParamsBean implements Serializable {
	/**
	 * The fixed serial version; changing it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String did;
	private String name;
	private String user;
	private String pwd;
	/**
	 * Zero until setStatus is called.
	 */
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
