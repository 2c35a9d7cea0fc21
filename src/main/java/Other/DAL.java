/*
 * Keeps the gateway's SQLite tables (messages, the single panel row, logs, notifications and named
 * settings) behind one static DBHelper, so every DAL built for the same application context reuses
 * one helper and its open database. A message moves through FlagToSend 0 (queued), 1 (state to
 * report) and 2 (reported) by SetFlag. SetMessageState stamps LastStateDateTime and, on a send,
 * SentDateTime, which the Count-based queries use for hourly and daily windows. Panel details are
 * single-column updates of the row with Id 1 that onCreate inserts, read back as text by GetPanel.
 */
package Other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's SQLite store. Every DAL shares one open helper, so the screens and the services'
 * background threads go through one connection and never lock each other out.
 */
public class DAL {
    /**
     * Used both to open the database and by exportDatabse to find the file and to name its copy.
     */
    static final String DATABASE_NAME = "SMSGateway.db";
    /**
     * Shared by all instances and replaced only inside the class lock in the constructor.
     */
    static DBHelper _helper;
    /**
     * Each instance holds its own reference, but SQLiteOpenHelper hands back its cached database
     * while it stays open, so instances on one helper share it.
     */
    SQLiteDatabase _db;

    public DAL(Context ctx) {
        // The lock makes checking, replacing and opening the static helper one step, so two
        // threads constructing DAL at the same time do not each build a helper.
        synchronized (DAL.class) {
            // Compared by reference: a new Application object, as each Robolectric test gets,
            // causes a new helper. The same context reuses the old one.
            if (_helper == null || _helper._ctx != ctx.getApplicationContext())
                _helper = new DBHelper(ctx.getApplicationContext());
            // The first open creates the file and runs onCreate, so the tables and default rows
            // exist before any query.
            _db = _helper.getWritableDatabase();
        }
    }

    /**
     * Schema version 1; all tables and default rows come from onCreate.
     */
    static class DBHelper extends SQLiteOpenHelper {
        Context _ctx;

        DBHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, 1);
            // Kept so the constructor can tell whether the context changed and exportDatabse can
            // resolve the database path.
            _ctx = ctx;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // FlagToSend: 0 queued, 1 state not yet reported, 2 reported. IsFailed: 1 when the
            // last outcome was a failure.
            db.execSQL("CREATE TABLE Message (Id INTEGER PRIMARY KEY AUTOINCREMENT, SmsReceipient TEXT, SmsBody TEXT, SmsId INTEGER, SentDateTime INTEGER, LastStateDateTime INTEGER, MessageState INTEGER DEFAULT 0, FlagToSend INTEGER DEFAULT 0, IsFailed INTEGER DEFAULT 0)");
            // One-row table. Its '' and 0 defaults are what the getters return before the panel
            // sends anything, for example GetSMSCredit gives 0.
            db.execSQL("CREATE TABLE Panel (Id INTEGER PRIMARY KEY, AuthCode TEXT DEFAULT '', CompanyName TEXT DEFAULT '', ExpireDate TEXT DEFAULT '', Expired INTEGER DEFAULT 0, SMSCredit INTEGER DEFAULT 0)");
            // SetPanel only updates Id = 1. Without this row every panel Insert method would
            // update nothing and return false.
            db.execSQL("INSERT INTO Panel (Id) VALUES (1)");
            db.execSQL("CREATE TABLE Log (Id INTEGER PRIMARY KEY AUTOINCREMENT, LogDate TEXT, LogText TEXT, LogType INTEGER)");
            // RowId is the local key. Id is the panel's own notification number and can repeat
            // unless InsertNotification is asked to check.
            db.execSQL("CREATE TABLE Notification (RowId INTEGER PRIMARY KEY AUTOINCREMENT, Id INTEGER, NotificationText TEXT, IsShown INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE Setting (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, ConventioalName TEXT, Value TEXT)");
            // Each entry is name, display label and initial value. "-" stands for a connection or
            // notice that has not happened yet.
            String[][] settings = {
                    {"AllowedNumberOfSMSSendHourly", "حداکثر پیامک در ساعت", "100"},
                    {"AllowedNumberOfSMSSendDaily", "حداکثر پیامک در روز", "1000"},
                    {"NotificationForDisconnectt", "هشدار قطع اتصال پس از (دقیقه)", "30"},
                    {"IsRooted", "وضعیت روت", "0"},
                    {"LastNotificationForDisconnectDate", "آخرین هشدار قطع اتصال", "-"},
                    {"LastConnectionForGetSMSResulstOk", "آخرین اتصال دریافت پیامک", "-"},
                    {"LastConnectionForUpdateSMSStateResulstOk", "آخرین اتصال ارسال وضعیت", "-"},
                    {"ServerAddress", "نشانی سرور", "https://sms-gateway.example"}};
            // Rows get increasing Ids in this order, which GetSettings returns them in.
            for (String[] setting : settings) {
                ContentValues values = new ContentValues();
                values.put("Name", setting[0]);
                values.put("ConventioalName", setting[1]);
                values.put("Value", setting[2]);
                db.insert("Setting", null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    //---------------------------Messages---------------------------

    public boolean InsertMessage(String smsReceipient, String smsBody, long smsId) {
        // Only three columns are set. MessageState, FlagToSend and IsFailed take their default 0,
        // so a new row is queued with no timestamps.
        ContentValues values = new ContentValues();
        values.put("SmsReceipient", smsReceipient);
        values.put("SmsBody", smsBody);
        values.put("SmsId", smsId);
        // SQLiteDatabase.insert returns -1 when the row could not be added.
        return _db.insert("Message", null, values) != -1;
    }

    /**
     * A null where reads every row. Only six columns are copied; IsFailed and both timestamps stay
     * in the table.
     */
    List<Message> GetMessages(String where, String orderBy, String... args) {
        List<Message> lstMessages = new ArrayList<Message>();
        Cursor c = _db.query("Message", null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                Message msg = new Message();
                // getColumnIndexOrThrow throws if the column is missing instead of reading a wrong
                // index.
                msg.setId(c.getLong(c.getColumnIndexOrThrow("Id")));
                msg.setSmsReceipient(c.getString(c.getColumnIndexOrThrow("SmsReceipient")));
                msg.setSmsBody(c.getString(c.getColumnIndexOrThrow("SmsBody")));
                msg.setSmsId(c.getLong(c.getColumnIndexOrThrow("SmsId")));
                msg.setMessageState(c.getInt(c.getColumnIndexOrThrow("MessageState")));
                msg.setFlagToSend(c.getInt(c.getColumnIndexOrThrow("FlagToSend")));
                lstMessages.add(msg);
            }
        } finally {
            // Closed in finally so a mapping exception does not leak the cursor.
            c.close();
        }
        return lstMessages;
    }

    public List<Message> GetMessagesToSend() {
        // Ascending Id puts the earliest fetched message first in the send order.
        return GetMessages("FlagToSend = 0", "Id");
    }

    public List<Message> GetMessagesToSendUpdate() {
        return GetMessages("FlagToSend = 1", "Id");
    }

    public List<Message> GetMessageHistory() {
        // Descending Id lists the newest message first.
        return GetMessages(null, "Id DESC");
    }

    /**
     * The rows whose server SmsId an earlier row already holds: a message fetched twice.
     */
    public List<Message> GetMessagesToDelete() {
        // For rows Id 1 (SmsId 101), 2 (102) and 3 (101), only row 3 matches, because row 1 has
        // the same SmsId and a smaller Id; the first copy is the one kept.
        return GetMessages("EXISTS (SELECT 1 FROM Message e WHERE e.SmsId = Message.SmsId AND e.Id < Message.Id)", "Id");
    }

    public boolean DeleteMessage(long id) {
        // True only if a row was removed; an unknown id gives false.
        return _db.delete("Message", "Id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Outcome and queue position change in one update, so a row never has one without the other.
     */
    public boolean SetFlag(int isFailed, long id, int flag) {
        ContentValues values = new ContentValues();
        values.put("IsFailed", isFailed);
        values.put("FlagToSend", flag);
        return _db.update("Message", values, "Id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean SetMessageState(long id, int state) {
        // One reading of the clock serves both timestamps, so they are equal for a send.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("MessageState", state);
        values.put("LastStateDateTime", now);
        // Only RESULT_OK_SENT stamps SentDateTime, and later states leave it as it was. A message
        // that reaches delivered without this state never counts in MessagesSentInHours.
        if (state == MessageState.RESULT_OK_SENT.getValue())
            values.put("SentDateTime", now);
        return _db.update("Message", values, "Id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    int Count(String sql, String... args) {
        Cursor c = _db.rawQuery(sql, args);
        try {
            // Reads the first column of the first row, or 0 when the query gives no row.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public int MessagesInQueueToSend() {
        return Count("SELECT COUNT(*) FROM Message WHERE FlagToSend = 0");
    }

    public int MessagesSentInHours(int hours) {
        // The cutoff is computed with a long multiplier to avoid int overflow: 24 hours is
        // 86,400,000 ms before now. Rows with a NULL SentDateTime never match the comparison.
        return Count("SELECT COUNT(*) FROM Message WHERE SentDateTime >= ?",
                String.valueOf(System.currentTimeMillis() - hours * 3600000L));
    }

    /**
     * states is a comma-separated list such as "2,7".
     */
    public int NummberOfMessagesInStates(String states, int hours) {
        // For "2,7" and 24 hours: args become {"2","7",cutoff}, marks "?,?" and the SQL "...
        // MessageState IN (?,?) AND LastStateDateTime >= ?". Each state is trimmed, so "2, 7"
        // works too.
        String[] lstStates = states.split(",");
        String[] args = new String[lstStates.length + 1];
        String marks = "";
        for (int i = 0; i < lstStates.length; i++) {
            args[i] = lstStates[i].trim();
            marks += (i == 0 ? "?" : ",?");
        }
        // The cutoff is the last argument because its ? comes after the IN list.
        args[lstStates.length] = String.valueOf(System.currentTimeMillis() - hours * 3600000L);
        return Count("SELECT COUNT(*) FROM Message WHERE MessageState IN (" + marks + ") AND LastStateDateTime >= ?", args);
    }

    public String GetSMSs() {
        String result = "";
        // One line per message in Id order: Id, SmsId, recipient, state, flag and body, separated
        // by spaces. An empty table gives "".
        for (Message msg : GetMessages(null, "Id")) {
            result += msg.getId() + " " + msg.getSmsId() + " " + msg.getSmsReceipient() + " "
                    + msg.getMessageState() + " " + msg.getFlagToSend() + " " + msg.getSmsBody() + "\n";
        }
        return result;
    }

    //---------------------------Device and panel---------------------------

    boolean SetPanel(ContentValues values) {
        // True only if the row with Id 1 exists and was updated.
        return _db.update("Panel", values, "Id = 1", null) > 0;
    }

    String GetPanel(String column) {
        // The column name is part of the SQL text, so it is only given the fixed names used by the
        // getters below.
        Cursor c = _db.rawQuery("SELECT " + column + " FROM Panel WHERE Id = 1", null);
        try {
            // Numeric columns come back as their text, for example SMSCredit 1200 as "1200". A
            // NULL value or a missing row gives "".
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    public boolean InsertDeviceAuthInfo(String authCode) {
        ContentValues values = new ContentValues();
        values.put("AuthCode", authCode);
        return SetPanel(values);
    }

    public String GetCurrentAuthCode() {
        return GetPanel("AuthCode");
    }

    public boolean InsertCompanyName(String companyName) {
        ContentValues values = new ContentValues();
        values.put("CompanyName", companyName);
        return SetPanel(values);
    }

    public String GetCompanyName() {
        return GetPanel("CompanyName");
    }

    public boolean InsertPanelExpireInfo(String expireDate, Integer expired) {
        ContentValues values = new ContentValues();
        values.put("ExpireDate", expireDate);
        values.put("Expired", expired);
        return SetPanel(values);
    }

    public String GetExpireDate() {
        return GetPanel("ExpireDate");
    }

    /**
     * "" unless the panel is stored as expired.
     */
    public String IsExpired() {
        String expired = GetPanel("Expired");
        // Stored 1 gives "1" and anything else gives "", so callers only test for emptiness.
        return expired.equals("1") ? expired : "";
    }

    public boolean InsertSMSCredit(long smsCredit) {
        ContentValues values = new ContentValues();
        values.put("SMSCredit", smsCredit);
        return SetPanel(values);
    }

    public long GetSMSCredit() {
        String credit = GetPanel("SMSCredit");
        // The column default makes this "0" before any credit is stored. The empty check covers a
        // missing row.
        return credit.length() > 0 ? Long.parseLong(credit) : 0;
    }

    //---------------------------Logs---------------------------

    public boolean InsertLog(String logText, Integer logType) {
        ContentValues values = new ContentValues();
        // Local time in a format whose text order matches time order.
        values.put("LogDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        values.put("LogText", logText);
        values.put("LogType", logType);
        return _db.insert("Log", null, values) != -1;
    }

    List<Log> GetLogs(String where, String... args) {
        List<Log> lstLogs = new ArrayList<Log>();
        // Newest first by Id, which callers rely on when they take element 0 as the latest.
        Cursor c = _db.query("Log", null, where, args, null, null, "Id DESC");
        try {
            while (c.moveToNext()) {
                Log log = new Log();
                log.setId(c.getLong(c.getColumnIndexOrThrow("Id")));
                log.setLogDate(c.getString(c.getColumnIndexOrThrow("LogDate")));
                log.setLogText(c.getString(c.getColumnIndexOrThrow("LogText")));
                log.setLogType(c.getInt(c.getColumnIndexOrThrow("LogType")));
                lstLogs.add(log);
            }
        } finally {
            c.close();
        }
        return lstLogs;
    }

    public List<Log> GetAllLogs() {
        return GetLogs(null);
    }

    public List<Log> GetAllEXceptions() {
        // Only rows of log type 3.
        return GetLogs("LogType = ?", "3");
    }

    public boolean DeleteLogs() {
        // A null where clause removes every row. The deleted count is ignored, so this reports
        // true even for an empty table.
        _db.delete("Log", null, null);
        return true;
    }

    //---------------------------Notifications---------------------------

    public boolean InsertNotification(String notificationText, Integer notificationId, boolean checkForDuplication) {
        // With checking on, a second notification with the same panel Id is refused and false is
        // returned. With it off, duplicates are stored.
        if (checkForDuplication && Count("SELECT COUNT(*) FROM Notification WHERE Id = ?", String.valueOf(notificationId)) > 0)
            return false;
        ContentValues values = new ContentValues();
        values.put("Id", notificationId);
        values.put("NotificationText", notificationText);
        return _db.insert("Notification", null, values) != -1;
    }

    /**
     * Hands out the notifications not shown yet and marks them shown, so each shows once.
     */
    public List<MNotification> GetNotificationsToSend() {
        List<MNotification> lstNotifications = new ArrayList<MNotification>();
        // Reading and marking shown commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls the marks back and the rows come out
        // again on the next call.
        _db.beginTransaction();
        try {
            // Read by position: 0 RowId, 1 Id, 2 text.
            Cursor c = _db.rawQuery("SELECT RowId, Id, NotificationText FROM Notification WHERE IsShown = 0 ORDER BY RowId", null);
            try {
                while (c.moveToNext()) {
                    MNotification notification = new MNotification();
                    notification.setId(c.getLong(1));
                    notification.setNotificationText(c.getString(2));
                    lstNotifications.add(notification);
                    // Marked by RowId so two rows sharing a panel Id are handled separately.
                    _db.execSQL("UPDATE Notification SET IsShown = 1 WHERE RowId = ?", new Object[]{c.getLong(0)});
                }
            } finally {
                c.close();
            }
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }
        return lstNotifications;
    }

    //---------------------------Settings---------------------------

    public List<Setting> GetSettings() {
        List<Setting> lstSettings = new ArrayList<Setting>();
        Cursor c = _db.query("Setting", null, null, null, null, null, "Id");
        try {
            while (c.moveToNext()) {
                Setting setting = new Setting();
                setting.setId(c.getLong(c.getColumnIndexOrThrow("Id")));
                setting.setName(c.getString(c.getColumnIndexOrThrow("Name")));
                setting.setConventioalName(c.getString(c.getColumnIndexOrThrow("ConventioalName")));
                setting.setValue(c.getString(c.getColumnIndexOrThrow("Value")));
                lstSettings.add(setting);
            }
        } finally {
            c.close();
        }
        return lstSettings;
    }

    public boolean UpdateSetting(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("Value", value);
        // Matches by Name. An unknown name updates no row and gives false.
        return _db.update("Setting", values, "Name = ?", new String[]{name}) > 0;
    }

    /**
     * Copies the database file to the root of external storage.
     */
    public boolean exportDatabse() {
        try {
            File source = _helper._ctx.getDatabasePath(DATABASE_NAME);
            // The copy goes to the root of external storage under the same file name, replacing
            // any earlier copy.
            File target = new File(Environment.getExternalStorageDirectory(), DATABASE_NAME);
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at the end of the file, which ends the loop.
                while ((length = in.read(buffer)) > 0)
                    out.write(buffer, 0, length);
            } finally {
                // Both streams are closed even when the copy throws part way.
                in.close();
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
