/*
 * Registers the given id with the server's addfcm endpoint, ignoring the reply and any failure.
 */
package ma.safe.breakingnewsar.data;

public class mgcm {
    public static void addFCM(String id)
    {
        try
        {
            String sourceUrl =  DAO.root+"addfcm.php?key="+id;
            Tools.loadUrl(sourceUrl);
        }
        catch (Exception e)
        {

        }
    }
}
