/*
 * One row of the xUtils-mapped game_service table: a named server, keyed by id, that belongs to a
 * game and to one of that game's districts.
 */
package com.fenmevio.qh.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//游戏服务器
@Table(name = "game_service")
public class GameService {
	@Id(column = "id")
	private int id;

	//服务器所属的游戏id
	@Column(column = "game_id")
	private int gameId;

	//服务器所属的大区id
	@Column(column = "district_id")
	private int districtId;

	//服务器名称
	@Column(column = "service_name")
	private String serviceName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The game id is an int here, while GameDistrict keeps its game id as text.
	 */
	public int getGameId() {
		return gameId;
	}
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}
	/**
	 * districtId has no getter; within this class only toString reads it.
	 */
	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	@Override
	public String toString() {
		return "GameService [id=" + id + ", gameId=" + gameId + ", districtId="
				+ districtId + ", serviceName=" + serviceName + "]";
	}
}
