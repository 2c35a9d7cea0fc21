/*
 * Posts a JSON payload of delivery results to the server's deliveryresult endpoint in the
 * background and passes the reply text to an optional Listener on the main thread. doInBackground
 * sends only when Misel.isOnline is true and, on HTTP 200, records the success time in a setting.
 * Errors are logged through Services.InsertException. setListener must be called before the task
 * finishes, since the listener is read only in onPostExecute.
 */
package WS;

import BL.Services;

import Other.Misel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SendMessageState extends AsyncTask<Void, String, String> {

    private JSONObject mData = null;
    private Context _ctx;
    private Listener mListener;
    Services _service;
    Misel _misel;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public SendMessageState(JSONObject data, Context ctx) {


        mData = data;
        _ctx = ctx;
        _misel = new Misel(_ctx);
        _service = new Services(_ctx);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String responseBody = null;
        // The result takes one of three forms: null when offline or when no response came back, ""
        // when the reply was not 200 or a later step failed, and the body text on 200.
        if (_misel.isOnline()) {
            responseBody = "";
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(_service.GetSettingValue("ServerAddress") + "/mobileapi/deliveryresult");
            try {
                StringEntity se;
                se = new StringEntity(mData.toString());
                request.setEntity(se);
                HttpResponse response = null;
                try {
                    // Only unknown-host and protocol errors are caught here, and they leave
                    // response null; any other I/O error jumps to the outer catch, and the result
                    // is "".
                    response = client.execute(request);
                } catch (UnknownHostException cpe) {
                    _service.InsertException(" SendMessaeState1 : response = client.execute( ", cpe);
                } catch (ClientProtocolException cpe) {
                    _service.InsertException(" SendMessaeState2 : response = client.execute( ", cpe);
                }
                if (response == null) {
                    responseBody = null;
                } else {
                    StatusLine statusline = response.getStatusLine();
                    int statuscode = statusline.getStatusCode();
                    if (statuscode == 200) {
                        _service.UpdateSetting("LastConnectionForUpdateSMSStateResulstOk", _service.GetEnglilshCurrentDateAndTime().toString());
                        byte[] result = EntityUtils.toByteArray(response.getEntity());
                        // The body is decoded as UTF-8 whatever charset the reply declares.
                        responseBody = new String(result, "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                _service.InsertException(" SendMessaeState : SendMessaeState : doInBackground ", e);
            } catch (Exception e) {
                _service.InsertException(" SendMessaeState : doInBackground 2", e);
            } finally {
                // Closes the connection, also when the body was not read.
                client.getConnectionManager().shutdown();
            }
        } else {
            responseBody = null;
        }
        return responseBody;
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener the result is dropped, since nothing else receives it.
        if (mListener != null) {
            mListener.onResult(result);
        }
    }

    public interface Listener {
        void onResult(String result);
    }

}
