/*
 * Data holder for a group of news sources, with an id, name, logo and an order value. NewsSource
 * points to one through its cat field. Order is a plain int with no enforced range.
 */
package ma.safe.breakingnewsar.models;

public class SourceCategorie {
    private int id;
    private String name;
    private String logo;
    private int order;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
