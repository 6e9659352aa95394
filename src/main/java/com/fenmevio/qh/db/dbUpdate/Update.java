/*
 * Holds the update server's answer, which UpdateDB.getUpdate builds from JSON with Gson, so the
 * field names must match the JSON keys. A needupdate of 1 forces an update, version is compared
 * with the stored database version, type 1 or 2 chooses a SQL script or a whole database file, and
 * file is the download address.
 */
package com.fenmevio.qh.db.dbUpdate;

/**
 * 更新对象的实体类
 *
 */
public class Update 
{
	public int needupdate;
	public float version;
	public int type;
	public String file;
	public int getNeedupdate() {
		return needupdate;
	}
	public void setNeedupdate(int needupdate) {
		this.needupdate = needupdate;
	}
	public float getVersion() {
		return version;
	}
	public void setVersion(float version) {
		this.version = version;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	/**
	 * The version argument is an int, widened into the float field.
	 */
	public Update(int needupdate, int version, int type, String file) {
		super();
		this.needupdate = needupdate;
		this.version = version;
		this.type = type;
		this.file = file;
	}
	public Update() {
	}
	@Override
	public String toString() {
		return "Update [needupdate=" + needupdate + ", version=" + version
				+ ", type=" + type + ", file=" + file + "]";
	}
	
	
}
