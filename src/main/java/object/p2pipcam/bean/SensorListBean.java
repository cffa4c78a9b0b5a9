/*
 * Groups the sensors of one type for a list row: the type's name, code and description, an icon
 * resource id, the list of Sensor objects and a count.
 */
package object.p2pipcam.bean;

import java.util.ArrayList;

/** One row of the sensor-type overview: a type with its name, description, icon and sensors. */
public class SensorListBean {
	private String sensorname;
	private int sensortype;
	/**
	 * The list is stored by reference, not copied, so changes made through getList reach this
	 * bean.
	 */
	private ArrayList<Sensor> list;
	private String decription;
	private int sensorImageResource;
	/**
	 * This is a separate field, not derived from list, so the two can differ unless they are set
	 * together.
	 */
	private int sensorsize;

	public String getSensorname() {
		return sensorname;
	}

	public void setSensorname(String sensorname) {
		this.sensorname = sensorname;
	}

	public int getSensortype() {
		return sensortype;
	}

	public void setSensortype(int sensortype) {
		this.sensortype = sensortype;
	}

	public ArrayList<Sensor> getList() {
		return list;
	}

	public void setList(ArrayList<Sensor> list) {
		this.list = list;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public int getSensorImageResource() {
		return sensorImageResource;
	}

	public void setSensorImageResource(int sensorImageResource) {
		this.sensorImageResource = sensorImageResource;
	}

	public int getSensorsize() {
		return sensorsize;
	}

	public void setSensorsize(int sensorsize) {
		this.sensorsize = sensorsize;
	}
}
