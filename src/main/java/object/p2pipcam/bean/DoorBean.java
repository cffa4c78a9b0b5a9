package object.p2pipcam.bean;

/** A door sensor of a camera: its name, its tag (the three sensor ids) and 1 open / 0 closed / -1 unknown. */
public class DoorBean {
	private String name;
	private String sensoridTag;
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSensoridTag() {
		return sensoridTag;
	}

	public void setSensoridTag(String sensoridTag) {
		this.sensoridTag = sensoridTag;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
