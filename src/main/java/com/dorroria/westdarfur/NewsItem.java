/*
 * Read-only holder for one news entry's four strings, built by the database layer and read by
 * NewsDept and the tests.
 */
package com.dorroria.westdarfur;

public class NewsItem {

    private String content;
    private String title;
    private String date;
    private String photo;

    /**
     * The argument order is content, title, date, photo, while AddNews takes the title first.
     */
    public NewsItem(String content, String title, String date, String photo) {
        this.content = content;
        this.title = title;
        this.date = date;
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }
}
