/*
 * One row of the xUtils-mapped game table, keyed by the id column; the class has only getters, so
 * code outside it cannot change its fields.
 */
package com.fenmevio.qh.db.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

//游戏
@Table(name = "game")
public class Game {
	@Id(column = "id")
	private int id;

	//游戏名称
	@Column(column = "game_name")
	private String gameName;

	//发布名片时预设的等级
	@Column(column = "level")
	private int level;

	public int getId() {
		return id;
	}
	public String getGameName() {
		return gameName;
	}
	public int getLevel() {
		return level;
	}
	@Override
	public String toString() {
		return "Game [id=" + id + ", gameName=" + gameName + ", level=" + level + "]";
	}
}
