/*
 * Puts the DAL store and the device helpers behind the methods the rest of the app calls for the
 * outgoing SMS queue, message states, authentication, panel info, settings, notifications and
 * logs. Most write methods catch any exception, pass it to InsertException, which formats it and
 * stores it through InsertLog, and then return false instead of throwing. A message state change
 * pairs a SetFlag call with a numeric state saved by SetMessageState. The rate checks count states
 * 2 and 7, which ChageMessageState writes for RESULT_OK_SENT and RESULT_OK_DELIVERED. Dates travel
 * as text in the pattern dd-MM-yyyy HH:mm:ss and are turned into Iranian dates through JDate.
 */
package BL;

import Other.DAL;
import Other.JDate;
import Other.Log;
import Other.MNotification;
import Other.Message;
import Other.MessageState;
import Other.Misel;
import Other.Setting;

import WS.SendCode;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pkg.yadambashesms.R;

public class Services {
    Context _ctx;
    DAL _dal;
    Misel _mis;
    SharedPreferences preferences;

    /**
     * Every helper is built from the same context, so the store, the Misel helper and the default
     * shared preferences all belong to the caller's context.
     */
    public Services(Context ctx) {
        this._ctx = ctx;
        this._dal = new DAL(_ctx);
        this._mis = new Misel(_ctx);
        preferences = PreferenceManager.getDefaultSharedPreferences(_ctx);
    }

    public String GetSMSs(){
        return _dal.GetSMSs();
    }

    public List<Message> GetMessageHistory(){
        return  _dal.GetMessageHistory();
    }

    public List<Message> GetMessagesToSendUpdate(){
        return  _dal.GetMessagesToSendUpdate();
    }

    /**
     * Calls SetFlag with 2 as its third argument for each message. If one call throws, the
     * messages before it stay flagged and the method returns false. An empty list returns true.
     */
    public boolean SetFlagForSentUpdates(List<Message> lstMessages){
        boolean result = false;
        try {
            for (Message msg : lstMessages) {
                _dal.SetFlag(0,msg.getId(),2);
            }
            result = true;
        }catch (Exception ex){
            InsertException("Services : SetFlagForSentUpdates ", ex);
            result = false;
        }

        return result;
    }

    /**
     * Messages that DAL reports for deletion are removed before the send list is read. The
     * returned list therefore cannot contain them.
     */
    public List<Message> GetMessagesToSend(){

        /////////DELETE Messages Before Send***********************
        List<Message> lstMessagesToDelete = _dal.GetMessagesToDelete();
        for (Message msg : lstMessagesToDelete) {
            _dal.DeleteMessage(msg.getId());
        }
        /////////////////////////////////////////////////////////////

        return _dal.GetMessagesToSend();
    }

    public void GetMessagesToDelete(){
         _dal.GetMessagesToDelete();
    }

    /**
     * Starts at true, so an empty list returns true. A failure partway leaves the earlier messages
     * flagged and returns false.
     */
    public boolean SetFlagForSentMessage(List<Message> lstMessages){
        boolean result = true;
        try {
            for (Message msg : lstMessages) {
                _dal.SetFlag(0,msg.getId(), 1);
            }
        }catch (Exception ex){
            InsertException("Services : SetFlagForSentMessage ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Returns whatever SetFlag reports. An exception is logged and gives false.
     */
    public boolean SetFlagForSentMessage(Message messages ){
        boolean result = false;
        try {
            result = _dal.SetFlag(0,messages.getId(), 1);
        }catch (Exception ex){
            InsertException("Services : SetFlagForSentMessage ", ex);
        }
        return result;
    }



    /**
     * Inserts one row per message in list order and stops at the first failure. Rows already
     * inserted are kept, and the method returns false.
     */
    public boolean InsertMessages(List<Message> lstMessages) {
        boolean result = true;
        try {
            for (Message message : lstMessages) {
                _dal.InsertMessage(
                        message.getSmsReceipient(),
                        message.getSmsBody(),
                        message.getSmsId());
            }
        } catch (Exception ex) {
            InsertException("Services : InsertMessages ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Success states (GO_TO_SENT, RESULT_OK_SENT, RESULT_OK_DELIVERED) call SetFlag with 0 as the
     * first argument. Every error and cancel state passes 1. Each case then stores its own state
     * number, from 1 to 8. A null messageState throws in the switch and is logged, giving false.
     */
    public boolean ChageMessageState(long messageId, MessageState messageState) {
        try {
            boolean result = true;
            int msgState = 0;
            switch (messageState) {
                case GO_TO_SENT:
                    _dal.SetFlag(0, messageId,1);
                    msgState = 1;
                    break;
                case RESULT_OK_SENT:
                    _dal.SetFlag(0, messageId,1);
                    msgState = 2;
                    break;
                case RESULT_OK_DELIVERED:
                    _dal.SetFlag(0, messageId,1);
                    msgState = 7;
                    break;
                case RESULT_ERROR_GENERIC_FAILURE:
                    _dal.SetFlag(1, messageId,1);
                    msgState = 3;
                    break;
                case RESULT_ERROR_NO_SERVICE:
                    _dal.SetFlag(1, messageId,1);
                    msgState = 4;
                    break;
                case RESULT_ERROR_NULL_PDU:
                    _dal.SetFlag(1, messageId,1);
                    msgState = 5;
                    break;
                case RESULT_ERROR_RADIO_OFF:
                    _dal.SetFlag(1, messageId,1);
                    msgState = 6;
                    break;
                case RESULT_CANCELED:
                    _dal.SetFlag(1, messageId,1);
                    msgState = 8;
                    break;

            }
            // A MessageState not listed in the switch skips SetFlag and stores state 0 here.
            _dal.SetMessageState(messageId, msgState);
            return result;
        } catch (Exception ex) {
            InsertException("Services : ChageMessageState ", ex);
            return false;
        }
    }

    public String GetCurrentAuthCode(){
        return _dal.GetCurrentAuthCode();
    }

    /**
     * The value stored is whatever the caller passes. Authentication passes the hash of the code,
     * not the raw code.
     */
    private boolean InsertAuthCode(String code){
        boolean result = false;
        try {
            result = _dal.InsertDeviceAuthInfo(code);
        } catch (Exception ex) {
            InsertException("Services : InsertAuthCode ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Sends the code with the device id, model string and Android release, then blocks on get()
     * until the reply arrives. Only the exact reply "true" leads to storing the hash of the code.
     * Any other reply, a null reply or an exception gives false.
     */
    public boolean Authentication(String code) {
        boolean result = false;
        try {
            String deviceId=_mis.GetDeviceId();
            // Spaces are replaced with underscores in the next line, so manufacturer "Maker",
            // model "Model A" and release "10" become "Maker_Model_A_10".
            String deviceModel=Build.MANUFACTURER+"_"+Build.MODEL+"_"+Build.VERSION.RELEASE;
            deviceModel=deviceModel.replace(" ","_");
            String androiVersion=GetAndroidVersion();
            String authResult= new SendCode(code,deviceId,deviceModel,androiVersion,_ctx).execute().get();
            if(authResult.equals("true")){
                result=InsertAuthCode(_mis.GenerateHash(code));
            }else {
                result=false;
            }
        } catch (Exception ex) {
            InsertException("Services : Authentication ", ex);
            result = false;
        }
        return result;
    }

    public String GetCompanyName(){
        return _dal.GetCompanyName();
    }

    public long GetSMSCredit(){
        return _dal.GetSMSCredit();
    }

    public String IsPanelExpired(){
        return _dal.IsExpired();
    }

    public String GetExpireDate(){
        return _dal.GetExpireDate();
    }

    /**
     * Uses the device's default time zone and locale. The same pattern is parsed back by
     * GetDateFromStringDate and ConvertDateToPersian.
     */
    public String GetEnglilshCurrentDateAndTime(){
        SimpleDateFormat formatter = null;
        Date date = null;
        formatter =  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        date = new Date();
        return formatter.format(date);
    }

    /**
     * Returns null when the text does not match dd-MM-yyyy HH:mm:ss, so callers must check for
     * null.
     */
    public Date GetDateFromStringDate(String Date){
        Date date =null;
        SimpleDateFormat dateFormat =  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            date = dateFormat.parse(Date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The placeholder "-" passes through unchanged. If parsing fails, date1 stays null and setTime
     * throws, so the outer catch returns an empty string.
     */
    public String ConvertDateToPersian(String date){
        String result="";
        try {
            if (date.equals("-")){
                result="-";
            }else {
                SimpleDateFormat format =  new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date date1 = null;
                try {
                    date1 = format.parse(date);
                } catch (ParseException e) {  e.printStackTrace(); }
                Calendar tCalendar = Calendar.getInstance();
                tCalendar.setTime(date1);
                Integer year = tCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so the value is shifted to 1 to 12 before it goes
                // to JDate.
                Integer month = tCalendar.get(Calendar.MONTH) + 1;
                Integer day = tCalendar.get(Calendar.DAY_OF_MONTH);
                JDate jd = new JDate(year, month, day);
                // Hours and minutes are appended without zero padding, so 14:07 appears as "14:7".
                result=jd.getIranianDate()+" "+date1.getHours()+":"+date1.getMinutes();
            }
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Any exception from JDate is swallowed and gives an empty string.
     */
    public String GetPersianCurrentDate(){
        String result="";
        try {
            Calendar c = Calendar.getInstance();
            Integer year = c.get(Calendar.YEAR);
            Integer month = c.get(Calendar.MONTH) + 1;
            Integer day = c.get(Calendar.DAY_OF_MONTH);
            JDate jd = new JDate(year, month, day);
            result=jd.getIranianDate();
        }catch (Exception e){

        }
        return result;
    }

    public String GetPersianCurrentDateAndTime(){
        String result="";
        try {
            Calendar c = Calendar.getInstance();
            Integer year = c.get(Calendar.YEAR);
            Integer month = c.get(Calendar.MONTH) + 1;
            Integer day = c.get(Calendar.DAY_OF_MONTH);
            JDate jd = new JDate(year, month, day);
            // Time is appended unpadded as hour:minute, as in ConvertDateToPersian.
            result=jd.getIranianDate()+" "+c.getTime().getHours()+":"+c.getTime().getMinutes();
        }catch (Exception e){

        }
        return result;
    }

    public boolean InsertCompanyName(String companyName){
        boolean result = false;
        try {
            result = _dal.InsertCompanyName(companyName);
        } catch (Exception ex) {
            InsertException("Services : InsertCompanyName ", ex);
            result = false;
        }
        return result;
    }

    public boolean InsertExpireDate(String expireDate, Integer expired){
        boolean result = false;
        try {
            result = _dal.InsertPanelExpireInfo(expireDate, expired);
        } catch (Exception ex) {
            InsertException("Services : InsertExpireDate ", ex);
            result = false;
        }
        return result;
    }

    public boolean InsertSMSCredit(long smsCredit){
        boolean result = false;
        try {
            result = _dal.InsertSMSCredit(smsCredit);
        } catch (Exception ex) {
            InsertException("Services : InsertSMSCredit ", ex);
            result = false;
        }
        return result;
    }

    public List<MNotification> GetNotifications() {
        return _dal.GetNotificationsToSend();
    }

    public List<Log> GetAllLogs() {
        return _dal.GetAllLogs();
    }

    /**
     * Builds one text block from the location, the exception class, its message and the full stack
     * trace.
     */
    public void InsertException(String location, Exception e) {
        String ExceptionMsg = location + "\n";
        ExceptionMsg += " ExceptionName " + e.getClass().getName() + "\n";
        ExceptionMsg += " Message " + e.getMessage() + "\n";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String sStackTrace = sw.toString();
        ExceptionMsg += " StackTrace " + sStackTrace;
        // log type 3 marks an exception entry
        InsertLog(ExceptionMsg, 3);
    }

    /**
     * A failure here is only printed, not passed to InsertException. A broken log store therefore
     * cannot call back into this method again.
     */
    public boolean InsertLog(String logText, Integer logType) {
        boolean result = false;
        try {
            result = _dal.InsertLog(logText, logType);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DeleteLogs() {
        boolean result = false;
        try {
            result = _dal.DeleteLogs();
        } catch (Exception ex) {
            InsertException("Services : DeleteLogs ", ex);
            result = false;
        }
        return result;
    }

    /**
     * Stores only when the text is non-null and non-empty and the id is above 0; otherwise returns
     * false without touching the store. A null notificationId throws while unboxing, is logged,
     * and gives false.
     */
    public boolean InsertNotification(String notificationText, Integer notificationId, boolean checkForDuplication) {
        boolean result = false;
        try {
            if (notificationText != null) {
                if (!notificationText.isEmpty()) {
                    if (notificationId > 0) {
                        result = _dal.InsertNotification(notificationText, notificationId, checkForDuplication);
                    }
                }
            }
        } catch (Exception ex) {
            InsertException("Services : InsertNotification ", ex);
        }
        return result;
    }

    public boolean exportDatabse(String databaseName) {
        return _dal.exportDatabse();
    }

    /**
     * States 2 and 7 are those ChageMessageState stores for RESULT_OK_SENT and
     * RESULT_OK_DELIVERED.
     */
    public int GetNumberOfMessagesSentOrDeliveredForHours(int hours) {
        return _dal.NummberOfMessagesInStates("2,7", hours);
    }

    /**
     * Sending is allowed only when both the last-hour and last-24-hours counts of states 2 and 7
     * are below their limits. With an hourly limit of 10 and a daily limit of 100, counts of 9 and
     * 50 allow sending, while 10 and 50 do not. A missing setting leaves its limit at 0, which
     * blocks sending. A non-numeric value throws in parseInt and also gives false.
     */
    public boolean CanSendSMSBasedOnRule() {
        boolean result = false;
        try {
            List<Setting> lstSettigs = _dal.GetSettings();
            int allowedNumberOfSMSSendHourly = 0;
            int allowedNumberOfSMSSendDaily = 0;
            // If a setting name appears more than once, the last entry wins.
            for (int i = 0; i < lstSettigs.size(); i++) {
                if (lstSettigs.get(i).getName().equals("AllowedNumberOfSMSSendHourly")) {
                    allowedNumberOfSMSSendHourly = Integer.parseInt(lstSettigs.get(i).getValue().toString());
                }
                if (lstSettigs.get(i).getName().equals("AllowedNumberOfSMSSendDaily")) {
                    allowedNumberOfSMSSendDaily = Integer.parseInt(lstSettigs.get(i).getValue().toString());
                }
            }
            int numberOfMesssageSentOneHourAgo = _dal.NummberOfMessagesInStates("2,7", 1);
            int numberOfMesssageSentOneDayAgo = _dal.NummberOfMessagesInStates("2,7", 24);
            result = (numberOfMesssageSentOneHourAgo < allowedNumberOfSMSSendHourly) && (numberOfMesssageSentOneDayAgo < allowedNumberOfSMSSendDaily);

        } catch (Exception ex) {
            InsertException("Services : InsertNotification ", ex);
            result = false;
        }
        return result;
    }

    public String GetNumberOfMessagesWaitingForSend() {
        return String.valueOf(_dal.MessagesInQueueToSend());
    }

    public String GetNumberOfMessagesSentInAHourAgo() {
        return String.valueOf(_dal.MessagesSentInHours(1));
    }

    public String GetNumberOfMessagesSentInADayAgo() {
        return String.valueOf(_dal.MessagesSentInHours(24));
    }

    /**
     * Gives an empty string when the key is absent. The other setting getters below fall back to
     * "-" instead. When a key repeats, the last match wins.
     */
    public String GetSettingValue(String key){
        List<Setting> lstSettings = _dal.GetSettings();
        String res="";
        for(int i=0;i<lstSettings.size();i++){
            if (lstSettings.get(i).getName().equals(key) ){
                res=lstSettings.get(i).getValue();
            }
        }
        return res;
    }

    /**
     * The "-" default matches the placeholder that ConvertDateToPersian passes through unchanged.
     */
    public String GetLastNotificationForDisconnect(){
        List<Setting> lstSettings = _dal.GetSettings();
        String res="-";
        for(int i=0;i<lstSettings.size();i++){
            if (lstSettings.get(i).getName().equals("LastNotificationForDisconnectDate") ){
               res=lstSettings.get(i).getValue();
            }
        }
        return res;
    }

    public String GetLastSucceededConnectionForGetSMS(){
        List<Setting> lstSettings = _dal.GetSettings();
        String res="-";
        for(int i=0;i<lstSettings.size();i++){
            if (lstSettings.get(i).getName().equals("LastConnectionForGetSMSResulstOk") ){
                res=lstSettings.get(i).getValue();
            }
        }
        return res;
    }

    public String GetLastSucceededConnectionForUpdateSMSStatus(){
        List<Setting> lstSettings = _dal.GetSettings();
        String res="-";
        for(int i=0;i<lstSettings.size();i++){
            if (lstSettings.get(i).getName().equals("LastConnectionForUpdateSMSStateResulstOk") ){
                res=lstSettings.get(i).getValue();
            }
        }
        return res;
    }

    /**
     * Uses the first entry of GetAllEXceptions, as date and text joined by " - ", or "-" when the
     * list is empty.
     */
    public String GetLastExceptionGeneral(){
        List<Log> lstLogs=_dal.GetAllEXceptions();
        return (lstLogs.size()>0)? lstLogs.get(0).getLogDate()+" - "+lstLogs.get(0).getLogText() :"-" ;
    }

    public String GetAndroidVersion(){
        return  Build.VERSION.RELEASE;
    }

    public String GetPhoneName(){
       return  Build.MANUFACTURER + " " + Build.MODEL;
    }

    public boolean UpdateSetting(String key,String value){
       return _dal.UpdateSetting(key,value);
    }

    /**
     * Type 1 gets the success background with blue text, type 2 gets the failed background with
     * white text, and any other value gets the info background with black text. The font is loaded
     * from the app assets on every call. The text shadow is cleared in each branch.
     */
    public static void ShowToast(Context ctx,int type,String message) {
        Toast ToastMessage = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        View toastView = ToastMessage.getView();
        TextView text = (TextView) toastView.findViewById(android.R.id.message);
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/BNAZNNBD.TTF");
        text.setTextSize(15);
        text.setTypeface(tf);

        if(type==1){
            toastView.setBackgroundResource(R.drawable.background_colorsuccess);
            text.setShadowLayer(0, 0, 0, 0);
            text.setTextColor(Color.parseColor("#169bd5"));
        }else if(type==2) {
            toastView.setBackgroundResource(R.drawable.background_colorfailed);
            text.setShadowLayer(0, 0, 0, 0);
            text.setTextColor(Color.WHITE);
        }else {
            toastView.setBackgroundResource(R.drawable.background_colorinfo);
            text.setShadowLayer(0, 0, 0, 0);
            text.setTextColor(Color.BLACK);
        }
       toastView.setPadding(8,8,8,8);
        ToastMessage.show();
    }
}
