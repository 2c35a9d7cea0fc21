/*
 * Gathers helpers that need an Android Context: SHA-1 hashing of text to hex, reading the device
 * id, checking for a connected network or a mobile operator, and turning a message state into its
 * display string from resources. Each method works on its own; the only state they share is the
 * Context given to the constructor.
 */
package Other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pkg.yadambashesms.R;

// هر کاری که در زمینه شبکه و تگنولوروی مجبور هستیم استفاده کنیم

public class Misel {
    /**
     * Used for every system service lookup and string resource read below.
     */
    Context ctx;

    public Misel(Context _ctx) {
        ctx = _ctx;
    }

    /**
     * Hex of the SHA-1 digest via BigInteger.toString(16), which drops leading zeros; e.g. a
     * digest whose first byte is 0x0a gives 39 digits starting with "a" instead of "0a".
     */
    public String GenerateHash2(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
        crypt.reset();
        crypt.update(text.getBytes("UTF-8"));
        return new BigInteger(1, crypt.digest()).toString(16);
    }

    public String GenerateHash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = null;
        try {
            digest = java.security.MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        try {
            digest.update(text.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // %040x pads to the full 40 hex digits, so this method and GenerateHash2 give different
        // text whenever the digest starts with a zero nibble.
        return String.format("%040x", new BigInteger(1, digest.digest()));
    }

    public String GetDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, with no check or fallback.
        String deviceId = telephonyManager.getDeviceId();

        return deviceId;
    }

    /**
     * True as soon as any network reports CONNECTED; false when the service or the network list is
     * missing, or when none is connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(ctx.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        if (netInfo == null) return false;

        for (int i = 0; i < netInfo.length; i++)
            if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                return true;
        return false;
    }

    public Boolean isMobileAvailable(){
        TelephonyManager tel = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only an operator string exactly equal to "" gives false; a null operator or any
        // non-empty one gives true.
        if(tel.getNetworkOperator() != null &&
                tel.getNetworkOperator().equals("")) {
            // no mobile number
            return false;
        }
        // mobile number
        return true;
    }



    /**
     * Maps each MessageState to its title_showstate_N string, where N is the constant's getValue.
     * The default branch returns "" and is not reached by the current constants. A null state
     * throws NullPointerException in the switch.
     */
    public String TranslateState(MessageState messageState) {
        String LastStatus = "";
        switch (messageState)
        {
            case Get_FROM_SERVER:
                LastStatus = ctx.getString(R.string.title_showstate_0);
                break;
            case GO_TO_SENT:
                LastStatus = ctx.getString(R.string.title_showstate_1);
                break;
            case RESULT_OK_SENT:
                LastStatus = ctx.getString(R.string.title_showstate_2);
                break;
            case RESULT_ERROR_GENERIC_FAILURE:
                LastStatus = ctx.getString(R.string.title_showstate_3);
                break;
            case RESULT_ERROR_NO_SERVICE:
                LastStatus = ctx.getString(R.string.title_showstate_4);
                break;
            case RESULT_ERROR_NULL_PDU:
                LastStatus = ctx.getString(R.string.title_showstate_5);
                break;
            case RESULT_ERROR_RADIO_OFF:
                LastStatus = ctx.getString(R.string.title_showstate_6);
                break;
            case RESULT_OK_DELIVERED:
                LastStatus = ctx.getString(R.string.title_showstate_7);
                break;
            case RESULT_CANCELED:
                LastStatus = ctx.getString(R.string.title_showstate_8);
                break;
            default:
                LastStatus ="";
                break;
        }
       return LastStatus;
    }

    /**
     * Same mapping for a raw code, so codes 0 to 8 give the same text as the matching enum
     * constants and any other code gives "". A null Integer throws NullPointerException when the
     * switch unboxes it.
     */
    public String TranslateState(Integer stateCode) {
        String LastStatus = "";
        switch (stateCode)
        {
            case 0:
                LastStatus = ctx.getString(R.string.title_showstate_0);
                break;
            case 1:
                LastStatus = ctx.getString(R.string.title_showstate_1);
                break;
            case 2:
                LastStatus = ctx.getString(R.string.title_showstate_2);
                break;
            case 3:
                LastStatus = ctx.getString(R.string.title_showstate_3);
                break;
            case 4:
                LastStatus = ctx.getString(R.string.title_showstate_4);
                break;
            case 5:
                LastStatus = ctx.getString(R.string.title_showstate_5);
                break;
            case 6:
                LastStatus = ctx.getString(R.string.title_showstate_6);
                break;
            case 7:
                LastStatus = ctx.getString(R.string.title_showstate_7);
                break;
            case 8:
                LastStatus = ctx.getString(R.string.title_showstate_8);
                break;
            default:
                LastStatus ="";
                break;
        }
        return LastStatus;
    }
}
