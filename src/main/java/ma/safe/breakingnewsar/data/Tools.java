/*
 * Helpers used by the data layer. loadUrl fetches a URL body as one string, loadDecryptedUrl adds
 * a pass through MCrypt for the encrypted endpoints, and GetImageBitmapFromUrl decodes images.
 * Other helpers read the notification preference, open the error screen, and return fixed values
 * for the database version and user email.
 */
package ma.safe.breakingnewsar.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ma.safe.breakingnewsar.ErreurActivity;
import ma.safe.breakingnewsar.R;

public class Tools {

    public static int dbVersion()
    {
        return 1;
    }

    public static Boolean areNotifsActive(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications count as on until a notifs preference has been stored.
        Boolean isNotif = prefs.getBoolean("notifs", true);

        return  isNotif;
    }

    public static String loadUrl(String link) throws Exception
    {
        // Allow network access on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permit-all policy stays set on this thread after the call returns, so it also
        // applies to later work on that thread.
        StrictMode.setThreadPolicy(policy);

        URL url = new URL(link);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        // The whole body is read into memory, and Stream2String drops its line breaks.
        String data =  Stream2String(in);
        in.close();
        return data;

    }

    /**
     * Joins the stream's lines with no separator, so "a\nb" becomes "ab". A read error is
     * swallowed and whatever was read so far is returned. The reader uses the platform default
     * charset.
     */
    public static String Stream2String(InputStream inputStream) {
        BufferedReader bureader=new BufferedReader( new InputStreamReader(inputStream));
        String line ;
        String Text="";
        try{
            while(( line=bureader.readLine())!=null){
                Text = Text+line;
            }
            inputStream.close();
        }catch (Exception ex){
        }

        return Text;
    }


    /**
     * Ignores context and always returns the same fixed address.
     */
    public static String getUserEmail(Context context)
    {
        String email = "user@user.com";
        return email;
    }

    /**
     * Returns null on any failure, and also when BitmapFactory cannot decode the stream.
     */
    public static Bitmap GetImageBitmapFromUrl(String src)  {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (Exception e) {
            return null;
        }
    }
    public static void loadError(Context context , String message)
    {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Intent intent = new Intent(context, ErreurActivity.class);
        intent.putExtra("error",message);
        context.startActivity(intent);
        // The fade transition is applied right after startActivity, which is when
        // overridePendingTransition takes effect.
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static String decrypt(String encrypted) throws Exception
    {
        MCrypt mcrypt = new MCrypt();
        // The decrypted bytes are turned into text with the platform default charset.
        String decrypted = new String(mcrypt.decrypt( encrypted ));
        return decrypted;
    }

    public static String loadDecryptedUrl(String url) throws  Exception
    {
        // The whole response body is decrypted as one string.
        String data = loadUrl(url);
        return decrypt(data);
    }
}
