package com.velteren.callerscreen.bean;


public class ContactBean {
    private int id;
    private String name;
    private String number;
    private String sortKey;
    private String sortLetters;
    private String sortToken;
    private String head;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setSortToken(String sortToken) {
        this.sortToken = sortToken;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
