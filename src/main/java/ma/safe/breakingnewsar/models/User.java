/*
 * Data holder for the local user profile: id, display name, email, photo reference, a device id
 * and a preferred text size. The id is write-only from outside; the other fields have both getter
 * and setter.
 */
package ma.safe.breakingnewsar.models;

public class User {
    private int id;
    private String nom;
    private String email;
    private String photo;
    private String deviceId;
    /**
     * A plain int; its unit and range are left to callers.
     */
    private int textSize;

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
