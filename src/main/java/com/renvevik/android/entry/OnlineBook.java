/*
 * Describes one online book using lowercase snake-case fields: ids for the book, publisher, city,
 * subject and province, a book count, URLs for the book and its image, and info, bak and citys
 * strings. The getters and setters pass values straight through with no checks. toString renders
 * every field in declaration order, which gives one readable line per book.
 */
package com.renvevik.android.entry;

public class OnlineBook {

    /**
     * Every int field here defaults to 0 when never set, and toString prints that 0 the same way
     * it prints a real 0.
     */
    private int book_id;
    private String book_name;
    private int publish_id;
    private int city_id;
    private int subject_id;
    private int province_id;
    private int book_count;
    private String book_url;
    private String book_image_url;
    private String book_info;
    private String book_bak;
    /**
     * Held as a single String; nothing in this class splits or parses it.
     */
    private String book_citys;

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getBook_name() {
        return book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public int getPublish_id() {
        return publish_id;
    }

    public void setPublish_id(int publish_id) {
        this.publish_id = publish_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(int subject_id) {
        this.subject_id = subject_id;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getBook_count() {
        return book_count;
    }

    public void setBook_count(int book_count) {
        this.book_count = book_count;
    }

    public String getBook_url() {
        return book_url;
    }

    /**
     * Builds the text by string concatenation: int fields appear bare and string fields appear
     * inside single quotes. A null string is still quoted, so book_id=3 with no name set gives
     * OnlineBook{book_id=3, book_name='null', ...}. A new field is left out of this text unless it
     * is added here as well.
     */
    @Override
    public String toString() {
        return "OnlineBook{" +
                "book_id=" + book_id +
                ", book_name='" + book_name + '\'' +
                ", publish_id=" + publish_id +
                ", city_id=" + city_id +
                ", subject_id=" + subject_id +
                ", province_id=" + province_id +
                ", book_count=" + book_count +
                ", book_url='" + book_url + '\'' +
                ", book_image_url='" + book_image_url + '\'' +
                ", book_info='" + book_info + '\'' +
                ", book_bak='" + book_bak + '\'' +
                ", book_citys='" + book_citys + '\'' +
                '}';
    }

    /**
     * This setter comes after toString; where a member sits in the class has no effect on its
     * behaviour.
     */
    public void setBook_url(String book_url) {
        this.book_url = book_url;
    }

    public String getBook_image_url() {
        return book_image_url;
    }

    public void setBook_image_url(String book_image_url) {
        this.book_image_url = book_image_url;
    }

    public String getBook_info() {
        return book_info;
    }

    public void setBook_info(String book_info) {
        this.book_info = book_info;
    }

    public String getBook_bak() {
        return book_bak;
    }

    public void setBook_bak(String book_bak) {
        this.book_bak = book_bak;
    }

    public String getBook_citys() {
        return book_citys;
    }

    public void setBook_citys(String book_citys) {
        this.book_citys = book_citys;
    }
}
