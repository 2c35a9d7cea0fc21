/*
 * Holds one notification, a numeric id that reads 0 until set and its text, with plain getters and
 * setters and no checks.
 */
package Other;

public class MNotification {
        ///<summary>
       /// Id
        ///</summary>
       private long Id;

 public void setId(long value) {
        this.Id = value;
    }

    public long getId() {
        return Id;
    }        ///<summary>
       /// NotificationText
        ///</summary>
       private String NotificationText;

 public void setNotificationText(String value) {
        this.NotificationText = value;
    }

    public String getNotificationText() {
        return NotificationText;
    }
}
