/*
 * Checks an activation code with the server in the background and returns the server's state text.
 * doInBackground adds the code, device id, model and Android version to the checkcode URL from the
 * ServerAddress setting, and only when Misel.isOnline is true. GetIt reads the JSON reply and
 * takes data.state. Failures are logged through Services.InsertException, not thrown.
 */
package WS;

import BL.Services;

import Other.Misel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCode extends AsyncTask<Void, Void, String> {

    String Code = "";
    String DeviceId = "";
    String DeviceModel = "";
    String DeviceAndroidVersion = "";
    Services _service;
    Misel _misel;
    /**
     * Written only when status is "ok" and data has a state. GetIt returns this field on every
     * path, so any failure or other status gives null.
     */
    String result;

    public SendCode(String code, String deviceId,String deviceModel,String deviceAndroid,Context ctx) {
        Code = code;
        DeviceId = deviceId;
        DeviceModel = deviceModel;
        DeviceAndroidVersion = deviceAndroid;
        _misel = new Misel(ctx);
        _service = new Services(ctx);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String state = null;
        // When offline no request is made, and the result is null, the same as a failed check.
        if (_misel.isOnline())
            state = GetIt(_service.GetSettingValue("ServerAddress") + "/mobileapi/checkcode/code/" + Code + "/phoneid/" + DeviceId + "/devicemodel/" + DeviceModel + "/deviceandroid/" + DeviceAndroidVersion);
        return state;
    }

    final String GetIt(String URL) {
        BufferedReader inStream = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet(URL);
            HttpResponse response = httpClient.execute(httpRequest);
            inStream = new BufferedReader(
                    new InputStreamReader(
                            response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer("");
            String readLine = "";
            String NL = System.getProperty("line.separator");
            while ((readLine = inStream.readLine()) != null) {
                buffer.append(readLine + NL);
            }
            inStream.close();
            JSONObject jObj = new JSONObject(new String(buffer));
            String tmpResult = jObj.getString("status");
            if (tmpResult.equals("ok")) {
                // A successful reply updates the same LastConnectionForGetSMSResulstOk setting
                // that GetSMS writes.
                _service.UpdateSetting("LastConnectionForGetSMSResulstOk",_service.GetEnglilshCurrentDateAndTime().toString());

                // data is parsed from its text into a second object; a missing state is logged and
                // leaves result null.
                JSONObject jObj2 = new JSONObject(jObj.getString("data"));
                try {
                    result = jObj2.getString("state");
                } catch (JSONException jsone) {
                    _service.InsertException("SendCode : GetIt > result = jObj2.getString(\"state\"); ", jsone);
                }
            }

        } catch (Exception e) {
            _service.InsertException("SendCode : GetIt2 ", e);
        } finally {
            if (inStream != null) {
                try {
                    // Closing again after the read has no effect on a reader that is already
                    // closed.
                    inStream.close();
                } catch (IOException e) {
                    _service.InsertException(" GetIt2 > inStream.close();", e);
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
