/*
 * One row of the xUtils-mapped game_district table, keyed by id, that ties a named district to a
 * game.
 */
package com.fenmevio.qh.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//游戏大区
@Table(name = "game_district")
public class GameDistrict {
	@Id(column = "id")
	private int id;

	//大区所属的游戏id，以字符串保存
	@Column(column = "game_id")
	private String gameId;

	//大区名称
	@Column(column = "district_name")
	private String districtName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * A Game with id 3 matches the text "3" here, so compare against String.valueOf(game.getId())
	 * rather than the int.
	 */
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getDistrictName() {
		return districtName;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	@Override
	public String toString() {
		return "GameDistrict [id=" + id + ", gameId=" + gameId
				+ ", districtName=" + districtName + "]";
	}
}
