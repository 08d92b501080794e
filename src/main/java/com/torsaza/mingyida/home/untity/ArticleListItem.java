/*
 * Holds one article's fields as strings: id, HTML content, author, time, image paths and title. It
 * is Serializable so a whole item can be passed in an Intent extra. id and rights have setters
 * only, with no getter in this class.
 */
package com.torsaza.mingyida.home.untity;

import java.io.Serializable;

/**
 * 文章列表item数据
 */
public class ArticleListItem implements Serializable {

    private String id;//文章id
    private String content;//正文(HTML)
    private String author;//作者
    private String createTime;//发布时间
    private String rights;
    private String image;//大图路径
    /**
     * A path without host; ArticleListRecyclerListAdapter prepends a server prefix before loading
     * it.
     */
    private String smallImage;//缩略图路径
    private String title;//标题

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
