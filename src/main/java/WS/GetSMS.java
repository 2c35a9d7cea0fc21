/*
 * Fetches pending SMS jobs for this device from the server in the background and stores them
 * locally. doInBackground builds the getsms URL from the ServerAddress setting, the token and the
 * device id, and only when Misel.isOnline is true. GetIt then reads the JSON reply, saves company,
 * expiry, credit and notice data through Services, and passes the parsed messages to
 * Services.InsertMessages. Errors are logged through Services.InsertException rather than thrown.
 */
package WS;

import BL.Services;

import Other.Message;
import Other.Misel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSMS extends AsyncTask<Void, Void, List<Message>> {
    String Token = "";
    String DeviceId = "";
    Context _ctx;
    /**
     * GetIt fills this list and returns it on every path, so a failed request yields an empty list
     * rather than null.
     */
    List<Message> lstMessages;
    Services _service;
    Misel _misel;

    public GetSMS(Context ctx, String token, String deviceId) {
        Token = token;
        DeviceId = deviceId;
        _ctx = ctx;
        _service = new Services(_ctx);
        _misel = new Misel(_ctx);
        lstMessages = new ArrayList<Message>();
    }

    @Override
    protected List<Message> doInBackground(Void... voids) {
        // Stays null when offline, so a caller can tell a request that was never made from one
        // that returned no messages.
        List<Message> lstLastSmsMessages = null;
        if (_misel.isOnline())
            lstLastSmsMessages = GetIt(_service.GetSettingValue("ServerAddress") + "/mobileapi/getsms/token/" + Token + "/phoneid/" + DeviceId);
        return lstLastSmsMessages;
    }

    final List<Message> GetIt(String URL) {
        BufferedReader inStream = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpRequest = new HttpGet(URL);
            HttpResponse response = null;
            try {
                response = httpClient.execute(httpRequest);
            } catch (Exception e) {
                // The failure is logged, and the list comes back empty.
                _service.InsertException("GetSMS : GetIt > httpClient.execute  ", e);
                return lstMessages;
            }
            inStream = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer buffer = new StringBuffer("");
            String readLine = "";
            String NL = System.getProperty("line.separator");
            while ((readLine = inStream.readLine()) != null)
                buffer.append(readLine + NL);
            inStream.close();
            JSONObject jObj = new JSONObject(new String(buffer));
            String tmpResult = jObj.getString("status");
            // Only a status of exactly "ok" is processed; any other status records nothing and
            // returns the empty list.
            if (tmpResult.equals("ok")) {
                // The success time is saved before data is parsed, so it is updated even if later
                // fields are missing.
                _service.UpdateSetting("LastConnectionForGetSMSResulstOk",_service.GetEnglilshCurrentDateAndTime().toString());
                // data is read as text and parsed into its own object, whose state must then be
                // the string "true".
                JSONObject jObj2 = new JSONObject(jObj.getString("data"));
                try {
                    tmpResult = jObj2.getString("state");
                    if (tmpResult.equals("true")) {
                        String company = jObj2.getString("company");
                        String nightsend = jObj2.getString("nightsend");
                        String expire = jObj2.getString("expire");
                        String expiredate = jObj2.getString("expiredate");
                        long smscredit = jObj2.getLong("smscredit");
                        String notify = jObj2.getString("notify");
                        Integer notifycode = jObj2.getInt("notifycode");
                        String messagecount = jObj2.getString("messagecount");

                        // Only the exact text "true" sets 1; e.g. "TRUE" or "1" give 0.
                        Integer _expired = 0;
                        if (expire.equals("true")) _expired = 1;

                        _service.InsertCompanyName(company);
                        _service.InsertExpireDate(expiredate, _expired);
                        _service.InsertSMSCredit(smscredit);
                        _service.InsertNotification(notify, notifycode, true);

                        // The messages array sits at the top level, next to data. When the server
                        // sends it as an empty string, e.g. {"messages":""}, the block is skipped,
                        // since getJSONArray would throw on a string.
                        if (!jObj.toString().contains("messages\":\"\"")) {
                            JSONArray msgArray = jObj.getJSONArray("messages");
                            for (int y = 0; y < msgArray.length(); y++) {
                                JSONObject jobj = msgArray.optJSONObject(y);
                                Message msg = new Message();
                                msg.setSmsReceipient(jobj.getString("smsnumber"));
                                msg.setSmsId(jobj.getLong("smsid"));
                                msg.setSmsBody(jobj.getString("smscontent"));
                                lstMessages.add(msg);
                            }
                            _service.InsertMessages(lstMessages);
                        }
                    }
                } catch (JSONException jsone) {
                    // Company, expiry, credit and notice are stored before the loop. So a message
                    // without smsid leaves them saved but inserts no messages, and the returned
                    // list holds only the messages parsed before it.
                    _service.InsertException("GetSMS : GetIt 1  ", jsone);
                }
            }
        } catch (Exception e) {
            _service.InsertException("GetSMS : GetIt 2  ", e);
        } finally {
            if (inStream != null) {
                try {
                    // Runs after the earlier close as well; closing an already closed reader has
                    // no effect.
                    inStream.close();
                } catch (IOException e) {
                    _service.InsertException("GetSMS : GetIt > inStream.close();  ", e);
                }
            }
        }
        return lstMessages;
    }

    @Override
    protected void onPostExecute(List<Message> lstMessage) {
        super.onPostExecute(lstMessage);

    }
}
