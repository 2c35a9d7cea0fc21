/*
 * Runs as a sticky background service that sends queued messages as SMS and records how each send
 * turns out. Each start launches an AsyncTask that loads pending messages from the Services layer.
 * It sends each message as a single-part or multipart SMS, depending on how SmsManager splits the
 * body. Each send registers broadcast receivers whose action names carry the message id, so sent
 * and delivery callbacks map their result codes to MessageState values through _serv. When the
 * service is destroyed, it arms a five-minute repeating alarm for itself and starts itself again.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.Message;
import Other.MessageState;
import Other.Misel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchedulerSMSService extends Service {
	/**
	 * Data layer for reading messages, changing their state and writing logs. It is assigned in
	 * SendSMSBackground.doInBackground, and the receivers registered by the send methods use it
	 * when their callbacks fire.
	 */
	Services _serv;
	/**
	 * Helper used here only for the mobile-availability check; it is assigned in the background
	 * task alongside _serv.
	 */
	Misel phoneUtils;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// Sending runs off the main thread because the loop sleeps between messages; every
			// start command launches a new task.
			new SendSMSBackground().execute();
		} catch (Exception e) {
			_serv.InsertException(" SchedulerSMSService : onStartCommand   ", e);
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only ever started.
		return null;
	}

	public void onDestroy() {
		try {
			super.onDestroy();
			AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Arms an exact RTC_WAKEUP alarm that repeats every 5 * 60 * 1000 = 300000 ms,
			// starting now, and restarts this service each time. The next line also starts the
			// service at once.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 5 * (60 * 1000),
					PendingIntent.getService(this, 0, new Intent(this, SchedulerSMSService.class), 0));
			startService(new Intent(getApplicationContext(), SchedulerSMSService.class));
		} catch (Exception e) {
			_serv.InsertException(" SchedulerSMSService : onDestroy  ", e);
		}

	}

	/**
	 * Sends a single-part SMS tracked by serialnum, which is the message id as a decimal string.
	 * Integer.parseInt throws for ids above Integer.MAX_VALUE, and the catch only logs that.
	 */
	public void sendSMS(String number, String message, final String serialnum) {

		try {

			// Appending the id makes the action unique per message, so each receiver registered
			// below hears only its own message's callback.
			String SENT = "SMS_SENT" + serialnum;
			Intent sent = new Intent(SENT);
			sent.putExtra("MsgNum", serialnum);
			// The message id doubles as the request code, and FLAG_ONE_SHOT lets the pending
			// intent fire once.
			final PendingIntent sentPI = PendingIntent.getBroadcast(this, Integer.parseInt(serialnum), sent,
					PendingIntent.FLAG_ONE_SHOT);

			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Result codes not listed leave the stored state untouched, but the receiver
					// still unregisters.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// The SMS was sent
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_OK_SENT);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						// There was an error with the sending. Probably the
						// user has it disabled, or they are low on credit.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_GENERIC_FAILURE);
						// A generic failure also writes a level-1 log using the title_maybe_charge
						// string.
						_serv.InsertLog(getString(R.string.title_maybe_charge), 1);
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						// Failed because service is currently unavailable.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_NO_SERVICE);
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						// Failed because no pdu provided.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_NULL_PDU);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						// Failed because radio was explicitly turned off.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_RADIO_OFF);
						break;
					}
					// Unregistering after the first callback stops a receiver from piling up for
					// every message sent.
					unregisterReceiver(this);
				}
			}, new IntentFilter(SENT));

			// delivary return part
			String DELIVERED = "SMS_DELIVERED" + serialnum;
			Intent delivered = new Intent(DELIVERED);
			delivered.putExtra("MsgNum", serialnum);
			// This uses the same request code as sentPI, but the action differs, so the system
			// treats the two as separate pending intents.
			final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, Integer.parseInt(serialnum), delivered,
					PendingIntent.FLAG_ONE_SHOT);

			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// SMS delivered
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_OK_DELIVERED);
						break;
					case Activity.RESULT_CANCELED:
						// SMS not delivered
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_CANCELED);
						break;
					}
					unregisterReceiver(this);
				}
			}, new IntentFilter(DELIVERED));

			SmsManager smsMngr = SmsManager.getDefault();
			// A null service-center address uses the device default; the two pending intents drive
			// the receivers registered above.
			smsMngr.sendTextMessage(number, null, message, sentPI, deliveredPI);

		} catch (Exception e) {
			_serv.InsertException(" SchedulerSMSService : sendSMS ", e);
		}
	}

	/**
	 * Multipart form of sendSMS. It uses the same action names and the same state mapping, but
	 * builds one sent intent and one delivery intent per part.
	 */
	public void sendMultiPageSMS(String number, String message, final String serialnum) {

		try {

			SmsManager sm = SmsManager.getDefault();
			IntentFilter sendIntentFilter = new IntentFilter("SMS_SENT" + serialnum);
			IntentFilter receiveIntentFilter = new IntentFilter("SMS_DELIVERED" + serialnum);

			BroadcastReceiver messageSentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// what happens when an SMS is sent?

					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// SMS sent
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_OK_SENT);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						// There was an error with the sending. Probably the
						// user has it disabled, or they are low on credit.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_GENERIC_FAILURE);
						_serv.InsertLog(getString(R.string.title_maybe_charge), 1);
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						// Failed because service is currently unavailable.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_NO_SERVICE);
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						// Failed because no pdu provided.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_NULL_PDU);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						// Failed because radio was explicitly turned off.
						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_ERROR_RADIO_OFF);
						break;
					}

					// Each receiver unregisters on the first callback it gets, so only that
					// callback changes the message state.
					unregisterReceiver(this);
				}
			};

			registerReceiver(messageSentReceiver, sendIntentFilter);

			BroadcastReceiver messageReceiveReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// what happens when an SMS is delivered?

					switch (getResultCode()) {
					case Activity.RESULT_OK:

						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_OK_DELIVERED);
						break;
					case Activity.RESULT_CANCELED:

						_serv.ChageMessageState(Long.parseLong(intent.getStringExtra("MsgNum")),
								MessageState.RESULT_CANCELED);
						break;
					}

					unregisterReceiver(this);
				}
			};

			registerReceiver(messageReceiveReceiver, receiveIntentFilter);

			// divideMessage splits the body to fit the SMS length limit. For example, a body split
			// into 3 parts gives 3 entries in each intent list below.
			ArrayList<String> parts = sm.divideMessage(message);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
			Intent sent;
			Intent delivered;
			for (int i = 0; i < parts.size(); i++) {
				String SENT = "SMS_SENT" + serialnum;
				sent = new Intent(SENT);
				sent.putExtra("MsgNum", serialnum);
				// The part index and part count are added as extras, but the receivers above read
				// only MsgNum.
				sent.putExtra("MsgNumPart", String.valueOf(i));
				sent.putExtra("MsgNumAllParts", String.valueOf(parts.size()));
				final PendingIntent sentPI = PendingIntent.getBroadcast(this, Integer.parseInt(serialnum), sent,
						PendingIntent.FLAG_ONE_SHOT);
				sentIntents.add(sentPI);
				String DELIVERED = "SMS_DELIVERED" + serialnum;
				delivered = new Intent(DELIVERED);
				delivered.putExtra("MsgNum", serialnum);
				delivered.putExtra("MsgNumPart", String.valueOf(i));
				delivered.putExtra("MsgNumAllParts", String.valueOf(parts.size()));
				final PendingIntent deliveredPI = PendingIntent.getBroadcast(this, Integer.parseInt(serialnum),
						delivered, PendingIntent.FLAG_ONE_SHOT);
				deliveryIntents.add(deliveredPI);
			}

			sm.sendMultipartTextMessage(number, null, parts, sentIntents, deliveryIntents);

		} catch (Exception e) {
			_serv.InsertException("SchedulerSMSService : sendMultiPageSMS ", e);
		}
	}

	/**
	 * Worker task that does the actual sending for one service start; its returned string is not
	 * used by onPostExecute.
	 */
	class SendSMSBackground extends AsyncTask<String, String, String> {

		protected String doInBackground(String... params) {

			String result;
			try {
				// The helpers are rebuilt on the worker thread on every run, replacing the fields
				// the receivers read.
				phoneUtils = new Misel(getApplicationContext());
				_serv = new Services(getApplicationContext());
				_serv.InsertLog(" فراخوانی سرویس ارسال پیامک ", 2);

				// Without mobile availability nothing is sent, and a level-1 no-network log is
				// written instead.
				if (phoneUtils.isMobileAvailable()) {

					List<Message> lstMessage = _serv.GetMessagesToSend();
					for (Message message : lstMessage) {

						// The sending rule is checked again before every message, so when it stops
						// allowing sends, each remaining message only gets a level-2 log.
						if (_serv.CanSendSMSBasedOnRule()) {

							// A false return skips the message silently; only accepted messages
							// reach SmsManager.
							if (_serv.SetFlagForSentMessage(message)) {

								SmsManager sm = SmsManager.getDefault();
								ArrayList<String> parts = sm.divideMessage(message.getSmsBody());
								// More than one part routes to multipart sending; for example, 2
								// parts go to sendMultiPageSMS and 1 part goes to sendSMS.
								if (parts.size() > 1)
									sendMultiPageSMS(message.getSmsReceipient(), message.getSmsBody(),
											Long.toString(message.getId()));
								else
									sendSMS(message.getSmsReceipient(), message.getSmsBody(),
											Long.toString(message.getId()));

								try {
									// Pauses 5000 ms after each sent message to space the sends;
									// an interruption is logged and the loop goes on.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									_serv.InsertException(
											" SchedulerSMSService : SendSMSBackground>Thread.sleep(1000); ", e);
								}

							}

						} else {
							_serv.InsertLog(" ارسال غیر مجاز ", 2);
						}
					}

				} else { // not online
					_serv.InsertLog(getString(R.string.title_no_network), 1);
				}

				result = "done";
			} catch (Exception e) {
				_serv.InsertException(" SchedulerSMSService : SendSMSBackground>doInBackground  ", e);
				// Any exception in the run is logged and ends the loop, so later messages wait for
				// the next start.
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
