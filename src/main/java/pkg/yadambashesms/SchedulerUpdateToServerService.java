/*
 * Runs as a sticky service whose background task reports message states to a server. The task
 * clears logs, collects messages whose state needs reporting, and posts them as JSON through
 * SendMessageState along with the auth token and device id. The response listener marks that same
 * batch as reported only when the reply parses and its status is "ok". When destroyed, the service
 * arms an inexact nine-minute repeating alarm for itself and restarts.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Message;
import Other.Misel;

import WS.SendMessageState;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerUpdateToServerService extends Service {
	Services _serv;
	Misel phoneUtils;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			new OperationBackground().execute();
		} catch (Exception e) {
			_serv.InsertException("SchedulerUpdateToServerService : onStartCommand", e);
		}

		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onDestroy() {
		try {
			super.onDestroy();
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// An inexact alarm repeating every 9 * 60 * 1000 = 540000 ms lets the system batch
			// wakeups, unlike the exact alarm in SchedulerSMSService.
			alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
					9 * (60 * 1000), PendingIntent.getService(this, 0,
							new Intent(this, SchedulerUpdateToServerService.class), 0));
			startService(new Intent(getApplicationContext(), SchedulerUpdateToServerService.class));
		} catch (Exception e) {
			_serv.InsertException("SchedulerUpdateToServerService : SchedulerUpdateToServerService : onDestroy", e);
		}

	}

	class OperationBackground extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {

			String result;
			try {

				_serv = new Services(getApplicationContext());
				phoneUtils = new Misel(getApplicationContext());

				// Logs are deleted on every run, before the online check.
				_serv.InsertLog(" فراخوانی سرویس ارسال وضعیت به سرور ", 2);
				// remove logs
				_serv.DeleteLogs();

				// When offline, nothing is posted and a level-1 log is written.
				if (phoneUtils.isOnline()) {

					// Kept in this run, so the response listener flags exactly the batch that was
					// sent, even when a later run starts before the reply.
					final List<Message> pendingMessages = _serv.GetMessagesToSendUpdate();

					// first make parent object of json
					JSONObject jobjjj = new JSONObject();
					try {
						// Each put has its own guard, so a field that fails is logged and the
						// request is still built and sent without it.
						jobjjj.put("token", _serv.GetCurrentAuthCode());
					} catch (JSONException ex2) {
						_serv.InsertException(
								"SchedulerUpdateToServerService : OperationBackground>doInBackground>jobjjj.put(token, _serv.GetCurrentAuthCode());",
								ex2);
					}
					try {
						jobjjj.put("phoneid", phoneUtils.GetDeviceId());
					} catch (JSONException ex1) {
						_serv.InsertException(
								"SchedulerUpdateToServerService : OperationBackground>doInBackground>jobjjj.put(phoneid",
								ex1);
					}

					JSONArray jArr = new JSONArray();

					for (final Message message : pendingMessages) {

						JSONObject jobj = new JSONObject();
						try {
							// Both values are sent as strings. smsid comes from getSmsId, a
							// different getter from the getId that SchedulerSMSService uses as the
							// message number.
							jobj.put("smsid", String.valueOf(message.getSmsId()));
							jobj.put("smsstate", String.valueOf(message.getMessageState()));
						} catch (JSONException e) {
							_serv.InsertException(
									"SchedulerUpdateToServerService : OperationBackground>doInBackground>jobj.put(smsid ",
									e);
						}
						// An entry is appended even when its puts failed, so it may be missing
						// fields.
						jArr.put(jobj);
					}
					try {

						// add the message states to the parent object
						jobjjj.put("results", jArr);

					} catch (JSONException ex1) {
						_serv.InsertException(
								"SchedulerUpdateToServerService : OperationBackground>doInBackground>jobjjj.put(\"results\",(Object)jArr); ",
								ex1);
					}

					SendMessageState asyncHttpPost = new SendMessageState(jobjjj, getApplicationContext());
					asyncHttpPost.setListener(new SendMessageState.Listener() {
						@Override
						public void onResult(String result) {
							// An unparseable reply leaves jObj null, so tmpResult stays null and
							// nothing is flagged.
							JSONObject jObj = null;
							try {
								jObj = new JSONObject(result);
							} catch (JSONException e) {
								_serv.InsertException(
										"SchedulerUpdateToServerService : OperationBackground>doInBackground>jObj = new JSONObject(result); ",
										e);
							}

							String tmpResult = null;
							try {
								if (jObj != null)
									tmpResult = jObj.getString("status");
							} catch (JSONException e) {
								_serv.InsertException(
										" SchedulerUpdateToServerService : OperationBackground>doInBackground>tmpResult = jObj.getStringstatus ",
										e);
							}
							// Putting the literal first makes a null tmpResult compare false
							// instead of throwing.
							if ("ok".equals(tmpResult)) {
								// these messages are updated
								_serv.SetFlagForSentUpdates(pendingMessages);
							}
						}
					});

					try {
						// The reply reaches only the listener, so this task's "done" result says
						// nothing about whether the server accepted the batch.
						asyncHttpPost.execute();
					} catch (Exception clientEx) {
						_serv.InsertException(" SendMessaeState2 : response = client.execute( ", clientEx);
					}

				} else {
					_serv.InsertLog(getString(R.string.title_not_onlline_to_sync_server), 1);
				}

				result = "done";
			} catch (Exception e) {
				_serv.InsertException(" SchedulerUpdateToServerService : OperationBackground>doInBackground ", e);
				result = "error";
			}

			return result;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(String result) {

		}
	}

}
