/*
 * Plain data holder for a page entry with a number, a name, and start and end pages. Nothing
 * checks that the start comes before the end, and unset fields stay 0 or null. LinkDialog reads
 * only the name.
 */
package com.velronia.sradef.client;

public class PageItem {
    private int number;
    private String name;
    private int startPage, endPage;

    public int getStartPage() {
        return startPage;
    }

    public void setNumber(int num) {
        this.number = num;
    }
    
    public String getName() {
        return name;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

}
