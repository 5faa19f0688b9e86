/*
 * Data holder for one news item: its text fields, counters, a breaking flag, the row type read by
 * the list adapter, its NewsSource and its comments. Setters store values as given and getters
 * return the same references, so changing the list from getComments changes the topic's own list.
 */
package ma.safe.breakingnewsar.models;

import java.util.ArrayList;

/**
 * viewType: 0 = topic row, 1 = ad row (2 = breaking row, chosen by TopicAdapter from breaking).
 */
public class Topic {
    private int id;
    private String title;
    private String texte;
    private String image;
    private String categorie;
    /**
     * Kept as ready text; nothing here computes it from a date.
     */
    private String ago;
    private int likes;
    /**
     * A separate counter that is not derived from comments, so the two can differ unless callers
     * keep them in step.
     */
    private int coms;
    private int pageScroll;
    private String sourcePhoto;
    /**
     * Setting breaking leaves viewType untouched; this class keeps the two fields apart.
     */
    private boolean breaking;
    /**
     * Stays 0, the topic row, until setViewType is called.
     */
    private int viewType;
    private NewsSource source;
    /**
     * Null until setComments is called, so callers reading it must handle null.
     */
    private ArrayList<Comment> comments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTexte() {
        return texte;
    }

    public void setTexte(String texte) {
        this.texte = texte;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComs() {
        return coms;
    }

    public void setComs(int coms) {
        this.coms = coms;
    }

    public int getPageScroll() {
        return pageScroll;
    }

    public void setPageScroll(int pageScroll) {
        this.pageScroll = pageScroll;
    }

    public String getSourcePhoto() {
        return sourcePhoto;
    }

    public void setSourcePhoto(String sourcePhoto) {
        this.sourcePhoto = sourcePhoto;
    }

    public boolean getBreaking() {
        return breaking;
    }

    public void setBreaking(boolean breaking) {
        this.breaking = breaking;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public NewsSource getSource() {
        return source;
    }

    public void setSource(NewsSource source) {
        this.source = source;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
