package com.telnorix.util;

/**
 * One pool topic, as src/template.vm renders it: its number in the pool, its number in the index
 * (wid, -1 when unmatched), its text and its direction.
 */
public class Puzzle {
    private final int id;
    private final int wid;
    private final String topic;
    private final String direction;

    public Puzzle(int id, int wid, String topic, String direction) {
        this.id = id;
        this.wid = wid;
        this.topic = topic;
        this.direction = direction;
    }

    public int getId() {
        return id;
    }

    public int getWid() {
        return wid;
    }

    public String getTopic() {
        return topic;
    }

    public String getDirection() {
        return direction;
    }
}
