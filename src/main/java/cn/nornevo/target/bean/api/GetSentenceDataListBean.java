/*
 * Gson fills the private fields by reflection under their JSON names, and with no setters or
 * constructor the values come only from parsing; each getter hands back its field as parsed. A key
 * missing from the reply leaves its String null, while anonymous, being a primitive, stays false.
 */
package cn.nornevo.target.bean.api;

import com.google.gson.annotations.SerializedName;

/**
 * One sentence. Written in Java because callers read it both through getters
 * (getContent(), isAnonymous()) and as Kotlin properties (.id, .authorId).
 * createAt has the form yyyy-MM-dd HH:mm:ss.
 */
public class GetSentenceDataListBean {

    @SerializedName("id")
    private String id;

    @SerializedName("content")
    private String content;

    @SerializedName("author")
    private String author;

    @SerializedName("authorId")
    private String authorId;

    @SerializedName("anonymous")
    private boolean anonymous;

    @SerializedName("createAt")
    private String createAt;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getCreateAt() {
        return createAt;
    }
}
