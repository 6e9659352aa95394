/*
 * Carries a level's id, game id and name with xUtils column mappings but no @Table of its own; the
 * db.bean subclass names the game_level table.
 */
package com.fenmevio.qh.db.dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

//游戏会员类型（等级）。数据库读出的是它的子类db.bean.GameLevel，列表里也可以放手工建的项（如"全部"）
public class GameLevel {
	@Id(column = "id")
	private int id;

	//等级所属的游戏id
	@Column(column = "game_id")
	private int gameId;

	//等级名称
	@Column(column = "level_name")
	private String levelName;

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
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	/**
	 * Prints the name "GameLevel" for this class and its subclass alike.
	 */
	@Override
	public String toString() {
		return "GameLevel [id=" + id + ", gameId=" + gameId + ", levelName="
				+ levelName + "]";
	}
}
