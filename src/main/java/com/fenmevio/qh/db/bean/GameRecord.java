/*
 * Maps one row of the game_record table through xUtils annotations, each field bound to the named
 * column; GameDao.getRecordByGameId loads these rows for one game, sorted by displayorder.
 */
package com.fenmevio.qh.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//游戏战绩项
@Table(name = "game_record")
public class GameRecord {
	/**
	 * Primary key, stored in the column "id".
	 */
	@Id(column = "id")
	private int id ;
	
	//战绩所属的游戏id
	@Column(column = "game_id")
	private int gameId;
	
	//战绩项的名称
	@Column(column = "record_name")
	private String recordName;
	
	/**
	 * Sort key: every GameDao query orders by this column, with the descending flag set to false.
	 */
	@Column(column = "displayorder")
	private int displayOrder;
	
	@Column(column = "record_icon")
	private String recordIcon;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	public String getRecordName() {
		return recordName;
	}
	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public String getRecordIcon() {
		return recordIcon;
	}
	public void setRecordIcon(String recordIcon) {
		this.recordIcon = recordIcon;
	}
	@Override
	public String toString() {
		return "GameRecord [id=" + id + ", gameId=" + gameId + ", recordName="
				+ recordName + ", displayOrder=" + displayOrder
				+ ", recordIcon=" + recordIcon + "]";
	}
	
	
}
