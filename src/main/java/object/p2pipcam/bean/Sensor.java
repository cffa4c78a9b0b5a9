/*
 * A serializable sensor record: numeric id, type code, name, description and the did of the camera
 * it is bound to.
 */
package object.p2pipcam.bean;

import java.io.Serializable;

/**
 * A sensor paired with a camera (binddevice = the camera's did). Types: 1 door, 2 infrared,
 * 3 smoke, 4 gas, 7 remote control.
 */
public class Sensor implements Serializable {
	/**
	 * The fixed serial version, so serialized copies keep matching this class.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private String name;
	/**
	 * Starts as the empty string rather than null, so getDesc returns a non-null value unless
	 * setDesc is passed null.
	 */
	private String desc = "";
	private String binddevice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBinddevice() {
		return binddevice;
	}

	public void setBinddevice(String binddevice) {
		this.binddevice = binddevice;
	}
}
