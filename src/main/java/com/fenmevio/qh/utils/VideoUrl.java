/*
 * Builds a Turn holding three TurnData entries, each filled with hosts, port, user and pass values
 * set directly in code.
 */
package com.fenmevio.qh.utils;

import com.fenmevio.qh.bean.Turn;

import java.util.ArrayList;

public class VideoUrl {
	public static Turn initVideoUrl(){
		Turn turn = new Turn();
		turn.data = new ArrayList<Turn.TurnData>();
		// TurnData is an inner class, so each entry is created through the turn instance it
		// belongs to.
		Turn.TurnData td = turn.new TurnData();
		td.hosts = "203.0.113.1";
		td.pass = "test";
		td.port = "3478";
		td.user = "test";
		turn.data.add(td);
		
		Turn.TurnData td1 = turn.new TurnData();
		td1.hosts = "203.0.113.2";
		td1.pass = "test";
		td1.port = "3478";
		td1.user = "test";
		turn.data.add(td1);
		
		Turn.TurnData td2 = turn.new TurnData();
		td2.hosts = "203.0.113.3";
		td2.pass = "test";
		td2.port = "3478";
		td2.user = "test";
		turn.data.add(td2);
		return turn;
	}
}
