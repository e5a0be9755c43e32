/*
 * Plain data holder for one matched search entry. Each private field has one getter and one setter
 * that pass the value through unchanged with no checks, so null strings, zero or negative numbers
 * and any pair of times are stored as given.
 */
package com.lorsadex.bean;

/**
 * One matched search entry. queryTime and endTime are epoch milliseconds.
 */
public class SearchResultItem {

    private String keyword;
    private String itemId;
    private String title;
    private String shopName;
    private String url;
    /**
     * Page and rank are plain ints; nothing here ties them together or keeps them positive.
     */
    private int page;
    private int rank;
    private int sales;
    private double price;
    /**
     * Both times are plain longs, and no setter checks the order between queryTime and endTime.
     */
    private long queryTime;
    private long endTime;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
