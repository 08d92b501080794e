/*
 * Plain holder for one topic row, every field a string; setters fill all seven fields, while
 * getters exist only for id, title and img, so the other four cannot be read back through this
 * class.
 */
package com.torsaza.mingyida.home.untity;

/**
 * 话题列表item数据
 */
public class TopicListItem {

    private String id;//话题id
    private String ids;
    private String title;//标题
    private String content;//内容
    private String img;//图片路径
    /**
     * Kept as text rather than a boolean; nothing here parses it.
     */
    private String is_free;//是否免费
    private String status;//状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
