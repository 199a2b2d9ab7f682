/*
 * Maps the xUtils table CalllogInfo: each row holds a number with a call_time and a call_counts
 * value, read and written only through the getters and setters below.
 */
package com.velteren.callerscreen.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "CalllogInfo")
public class CalllogInfo {
    /**
     * id has a getter but no setter. Because autoGen is true, the database assigns it on insert,
     * so code here never sets it by hand.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;
    @Column(name = "number")
    private String  number;
    @Column(name = "call_time")
    private long    call_time;
    /**
     * call_counts is a plain int column and nothing here increments it. Code that updates a row
     * must read the count, add to it and set it back itself.
     */
    @Column(name = "call_counts")
    private int     call_counts;

    public int getCall_counts() {
        return call_counts;
    }

    public long getCall_time() {
        return call_time;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setCall_counts(int call_counts) {
        this.call_counts = call_counts;
    }

    public void setCall_time(long call_time) {
        this.call_time = call_time;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CalllogInfo{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", call_time=" + call_time +
                ", call_counts=" + call_counts +
                '}';
    }
}
