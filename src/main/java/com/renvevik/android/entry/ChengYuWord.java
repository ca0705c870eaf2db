/*
 * Holds one word entry: an id, the WORD_FIRST and WORD_LAST_THREE strings, a meaning, a selections
 * string, an ISPASS string and three int game-position fields. It extends ErrorCode itself, so
 * every item in ChengYu's data list carries those inherited members too. No setter checks or
 * converts its input.
 */
package com.renvevik.android.entry;

public class ChengYuWord extends ErrorCode {

    private int WORD_ID;
    private String WORD_FIRST;
    private String WORD_LAST_THREE;
    private String WORD_MEANS;
    private String WORD_SELECTIONS;
    /**
     * Stored as a String, not a boolean, so callers must compare its text instead of testing a
     * flag.
     */
    private String ISPASS;
    /**
     * GAME_LEVEL, GAME_LEVEL_INDEX and GAME_GATE_WAY default to 0 when never set. Because of that,
     * a real 0 cannot be told apart from a value that was never assigned.
     */
    private int GAME_LEVEL;
    private int GAME_LEVEL_INDEX;
    private int GAME_GATE_WAY;

    public int getWORD_ID() {
        return WORD_ID;
    }

    public void setWORD_ID(int WORD_ID) {
        this.WORD_ID = WORD_ID;
    }

    public String getWORD_FIRST() {
        return WORD_FIRST;
    }

    public void setWORD_FIRST(String WORD_FIRST) {
        this.WORD_FIRST = WORD_FIRST;
    }

    public String getWORD_LAST_THREE() {
        return WORD_LAST_THREE;
    }

    public void setWORD_LAST_THREE(String WORD_LAST_THREE) {
        this.WORD_LAST_THREE = WORD_LAST_THREE;
    }

    public String getWORD_MEANS() {
        return WORD_MEANS;
    }

    public void setWORD_MEANS(String WORD_MEANS) {
        this.WORD_MEANS = WORD_MEANS;
    }

    public String getWORD_SELECTIONS() {
        return WORD_SELECTIONS;
    }

    public void setWORD_SELECTIONS(String WORD_SELECTIONS) {
        this.WORD_SELECTIONS = WORD_SELECTIONS;
    }

    public String getISPASS() {
        return ISPASS;
    }

    public void setISPASS(String ISPASS) {
        this.ISPASS = ISPASS;
    }

    public int getGAME_LEVEL() {
        return GAME_LEVEL;
    }

    public void setGAME_LEVEL(int GAME_LEVEL) {
        this.GAME_LEVEL = GAME_LEVEL;
    }

    public int getGAME_LEVEL_INDEX() {
        return GAME_LEVEL_INDEX;
    }

    public void setGAME_LEVEL_INDEX(int GAME_LEVEL_INDEX) {
        this.GAME_LEVEL_INDEX = GAME_LEVEL_INDEX;
    }

    public int getGAME_GATE_WAY() {
        return GAME_GATE_WAY;
    }

    public void setGAME_GATE_WAY(int GAME_GATE_WAY) {
        this.GAME_GATE_WAY = GAME_GATE_WAY;
    }
}
