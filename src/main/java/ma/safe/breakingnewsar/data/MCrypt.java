package ma.safe.breakingnewsar.data;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the news API answers: hex text of AES/CBC/PKCS5Padding data, with the protocol's fixed key and IV.
 */
public class MCrypt {
    private static final String iv = "kq5Rb2Lw8Zt1Nf4X";
    private static final String key = "Hd7Pm3Vc9Yg2Js6A";

    public byte[] decrypt(String hex) throws Exception
    {
        hex = hex.trim();
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher.doFinal(data);
    }
}
