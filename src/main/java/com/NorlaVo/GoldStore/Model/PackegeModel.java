package com.NorlaVo.GoldStore.Model;

/**
 * A package of ads for sale (an element of data[] of the bouquet list): how many normal, pinned
 * and video ads it gives, and its price.
 */
public class PackegeModel {

    private int id;
    private String name;
    private String desc;
    private int normal;
    private int pinned;
    private int video;
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getNormal() {
        return normal;
    }

    public int getPinned() {
        return pinned;
    }

    public int getVideo() {
        return video;
    }

    public String getPrice() {
        return price;
    }
}
