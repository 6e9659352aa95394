/*
 * Reads game reference data (games, districts, servers, levels and record items) from the game
 * SQLite file through xUtils DbUtils. The constructor opens the file once, and each query builds a
 * Selector filtered by game id, and by district id where given, then sorted by displayorder. Each
 * method catches DbException, logs it and falls through to a new empty list. A null result from
 * findAll is also turned into an empty list, so callers get a non-null list from every method.
 */
package com.fenmevio.qh.db.dao;

import android.content.Context;
import android.util.Log;

import com.fenmevio.qh.db.bean.Game;
import com.fenmevio.qh.db.bean.GameDistrict;
import com.fenmevio.qh.db.bean.GameLevel;
import com.fenmevio.qh.db.bean.GameRecord;
import com.fenmevio.qh.db.bean.GameService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class GameDao {
	private Context context;
	private DbUtils utils;
	public GameDao(Context context) {
		this.context=context;
		// This is the same file that UpdateDB.copyDb fills from the bundled asset and that up_Sql
		// and up_Db later change, so the data read here depends on those steps.
		utils = DbUtils.create(context, "/data/data/com.fenmevio.qh/files/", "game.sqlite");
	}
	
	/**
	 * 获取所有游戏
	 *@return 所有游戏列表
	 */
	public List<Game> getGames(){
		try {
			List<Game> games = utils.findAll(Selector.from(Game.class).orderBy("displayorder", false));
			// A null from findAll is not passed on; control falls through to the empty list below.
			if(games!=null){
				return games;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取游戏失败："+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<Game>();
	}
	
	/**
	 * 获取某个游戏下的所有大区
	 * @param gameId 某个游戏的id
	 * @return 该游戏下的所有大区列表
	 */
	public List<GameDistrict> getDistrictByGameId(int gameId){
		try {
			// Filters on the game_id column, so only districts whose game_id equals gameId come
			// back, in displayorder sequence.
			List<GameDistrict> districts = utils.findAll(Selector.from(GameDistrict.class).where("game_id", "=", gameId).orderBy("displayorder", false));
			if(districts!=null){
				return districts;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取大区失败：gameId = "+gameId+" "+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<GameDistrict>();
	}
	
	
	/**
	 * 获取某个大区的所有服务器
	 * @param gameId 某个游戏的id
	 * @param districtId 大区id
	 * @return 大区下的所有服务器
	 */
	public List<GameService> getServiceByGameIdAndDistrictId(int gameId,int districtId){
		try {
			// Both conditions must match: servers of this game that are also in this district.
			List<GameService> services = utils.findAll(Selector.from(GameService.class).where("game_id", "=", gameId).and("district_id", "=", districtId).orderBy("displayorder", false));
			if(services!=null){
				return services;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取服务器失败：gameId = "+gameId+" districtId = "+districtId+" "+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<GameService>();
	}
	
	/**
	 * 获取某个大区的所有服务器
	 * @param gameId 某个游戏的id
	 * @param districtId 大区id，如果为0，则返回gameId下的所有服务器
	 * @return 符合条件的所有服务器
	 */
	public List<GameService> getServiceByGameIdOrDistrictId(int gameId,int districtId){
		try {
			List<GameService> services = null;
			// A districtId of 0 means all districts. For example, (5, 0) returns every server of
			// game 5, while (5, 3) returns only the servers of game 5 in district 3.
			if(districtId==0){
				services = utils.findAll(Selector.from(GameService.class).where("game_id", "=", gameId).orderBy("displayorder", false));
			}else{
				services = utils.findAll(Selector.from(GameService.class).where("game_id", "=", gameId).and("district_id", "=", districtId).orderBy("displayorder", false));
			}
			
			if(services!=null){
				return services;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取服务器失败：gameId = "+gameId+" districtId = "+districtId+" "+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<GameService>();
	}
	
	/**
	 * 读取某个游戏的会员类型
	 * @param gameId 游戏id
	 * @return 指定游戏的会员类型
	 */
	public List<GameLevel> getLevelByGameId(int gameId){
		try {
			// Same pattern as the district query, applied to the level table.
			List<GameLevel> gameLevels = utils.findAll(Selector.from(GameLevel.class).where("game_id", "=", gameId).orderBy("displayorder", false));
			if(gameLevels!=null){
				return gameLevels;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取服务器失败：gameId = "+gameId+" "+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<GameLevel>();
	}
	
	
	/**
	 * Returns the record items defined for one game in displayorder sequence, or an empty list on
	 * error.
	 */
	public List<GameRecord> getRecordByGameId(int gameId){
		try {
			List<GameRecord> gameRecords = utils.findAll(Selector.from(GameRecord.class).where("game_id", "=", gameId).orderBy("displayorder",false));
			if(gameRecords!=null){
				return gameRecords;
			}
		} catch (DbException e) {
			Log.i("DB", "从数据库读取战绩失败：gameId = "+gameId+" "+e.getMessage());
			e.printStackTrace();
		}
		return new ArrayList<GameRecord>();
	}
}
