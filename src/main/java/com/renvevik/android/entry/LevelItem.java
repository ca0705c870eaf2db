/*
 * One level entry with a gate-way int, a level int and a pass flag.
 */
package com.renvevik.android.entry;

public class LevelItem {
	private int GAME_GATE_WAY;
	private int GAME_LEVEL;
	private boolean ISPASS;
	
	public int getGAME_GATE_WAY() {
		return GAME_GATE_WAY;
	}
	public void setGAME_GATE_WAY(int gAME_GATE_WAY) {
		GAME_GATE_WAY = gAME_GATE_WAY;
	}
	public int getGAME_LEVEL() {
		return GAME_LEVEL;
	}
	public void setGAME_LEVEL(int gAME_LEVEL) {
		GAME_LEVEL = gAME_LEVEL;
	}
	/**
	 * This accessor is named ISPASS rather than isISPASS or getISPASS, so tools that rely on
	 * JavaBean getter names will not see it as the property's getter.
	 */
	public boolean ISPASS() {
		return ISPASS;
	}
	public void setISPASS(boolean iSPASS) {
		ISPASS = iSPASS;
	}
	
}
