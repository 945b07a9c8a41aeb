package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One recommended book: its id, name, author, intro and the link that opens it.
 */
public class RecommendBook {
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "author")
    public String author;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "url")
    public String url;
}
