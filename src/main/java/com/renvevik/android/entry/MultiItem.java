/*
 * Maps one annotation row of multi_item for MultiItemManager. The no-argument constructor serves
 * database reads, and the full constructor builds items in code. Only position has setters, so x
 * and y are the fields that can change before an update.
 */
package com.renvevik.android.entry;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户在书页上添加的多媒体标注(文字、视频、音频、图片、链接、文件)，
 * 由 MultiItemManager 存入本地数据库。x、y 是标注在页面上的位置(像素)，
 * content 是文字内容或媒体文件/链接的地址，type 是标注类型(数组下标)
 */
@Table(name = "multi_item")
public class MultiItem {

    /** 数据库自增 id，新建的标注为 0，保存(saveBindingId)后由数据库填入 */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "bookId")
    private int bookId;
    @Column(name = "pageIndex")
    private int pageIndex;
    @Column(name = "x")
    private int x;
    @Column(name = "y")
    private int y;
    @Column(name = "type")
    private int type;
    @Column(name = "content")
    private String content;

    /** 数据库读取时使用 */
    public MultiItem() {
    }

    /**
     * The argument order is bookId, id, pageIndex, which differs from the field order. Pass 0 as
     * id for a new item so that saving assigns one.
     */
    public MultiItem(int bookId, int id, int pageIndex, int x, int y, int type, String content) {
        this.bookId = bookId;
        this.id = id;
        this.pageIndex = pageIndex;
        this.x = x;
        this.y = y;
        this.type = type;
        this.content = content;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Includes every column, including id and bookId, which have no getters, so logs show the
        // full row.
        return "MultiItem{id=" + id + ", bookId=" + bookId + ", pageIndex=" + pageIndex + ", x=" + x
                + ", y=" + y + ", type=" + type + ", content='" + content + "'}";
    }
}
