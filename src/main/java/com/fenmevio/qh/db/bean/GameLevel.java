package com.fenmevio.qh.db.bean;

import com.lidroid.xutils.db.annotation.Table;

//游戏会员类型（等级），GameDao读出的类型；字段与读写方法都在父类db.dao.GameLevel
@Table(name = "game_level")
public class GameLevel extends com.fenmevio.qh.db.dao.GameLevel {
}
