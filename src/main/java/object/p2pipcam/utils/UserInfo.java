/*
 * Plain bean of profile fields, Serializable so it can travel as an Intent extra. Every field
 * starts unset: the Strings are null and loginCount is 0 until a setter runs. The last login time,
 * the IP and the login count have setters only, so nothing in this class reads them back.
 */
package object.p2pipcam.utils;

import java.io.Serializable;

/** The signed-in user's profile as the account server returns it (passed as the "userinfo" extra). */
public class UserInfo implements Serializable {
	/**
	 * Fixed so that a serialized instance stays readable after compatible changes to the class's
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String accountName;
	private String name;
	private String phone;
	private String email;
	private String address;
	/**
	 * The getter and setter keep the field's spelling, so the field, getter and setter names must
	 * change together.
	 */
	private String iamgeId;
	private String permitAlterUerName;
	private String lastLoginTime;
	private String ip;
	private int loginCount;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIamgeId() {
		return iamgeId;
	}

	public void setIamgeId(String iamgeId) {
		this.iamgeId = iamgeId;
	}

	public String getPermitAlterUerName() {
		return permitAlterUerName;
	}

	public void setPermitAlterUerName(String permitAlterUerName) {
		this.permitAlterUerName = permitAlterUerName;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}
}
