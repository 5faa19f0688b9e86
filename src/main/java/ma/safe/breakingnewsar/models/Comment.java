/*
 * Data holder for one reader comment: its own id, a topic id, the author name, the text and its
 * like count. No field is checked, so each setter stores whatever value it gets.
 */
package ma.safe.breakingnewsar.models;

public class Comment {
    private int id;
    private int topicid;
    private String nom;
    private String comment;
    private int likes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopicid() {
        return topicid;
    }

    public void setTopicid(int topicid) {
        this.topicid = topicid;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }
}
