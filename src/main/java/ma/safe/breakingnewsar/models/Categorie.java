/*
 * Plain data holder for a category with an id, a name and a background value, filled and read
 * through its accessors.
 */
package ma.safe.breakingnewsar.models;

public class Categorie {
    private int id;
    private String nom;
    private String background;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
