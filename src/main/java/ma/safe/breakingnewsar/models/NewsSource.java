/*
 * Data holder for a news source: id, display name, url, logo reference, follower count, the
 * SourceCategorie it is grouped under and an on/off flag. Topic points to one through its source
 * field. Nothing is validated, so a null cat or name is stored as given.
 */
package ma.safe.breakingnewsar.models;

public class NewsSource {
    private int id;
    private String name;
    private String url;
    private String logo;
    private int followers;
    private SourceCategorie cat;
    /**
     * Defaults to false until setActive is called.
     */
    private boolean active;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public SourceCategorie getCat() {
        return cat;
    }

    public void setCat(SourceCategorie cat) {
        this.cat = cat;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
