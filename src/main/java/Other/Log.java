/*
 * Holds one log entry: a numeric id, a date kept as text, the log text and a type code. Every
 * field is set and read through plain getters and setters with no checks.
 */
package Other;

public class Log {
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
       /// LogDate
        ///</summary>
       private String LogDate;

 public void setLogDate(String value) {
        this.LogDate = value;
    }

    public String getLogDate() {
        return LogDate;
    }        ///<summary>
       /// LogText
        ///</summary>
       private String LogText;

 public void setLogText(String value) {
        this.LogText = value;
    }

    public String getLogText() {
        return LogText;
    }        ///<summary>
       /// LogType
        ///</summary>
       private Integer LogType;

 /**
  * LogType is an Integer, so it can stay null, while the long Id reads 0 until set.
  */
 public void setLogType(Integer value) {
        this.LogType = value;
    }

    public Integer getLogType() {
        return LogType;
    }
}
