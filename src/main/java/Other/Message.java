/*
 * Holds one SMS job: the recipient number, the body, a SmsId, three java.sql.Date timestamps, an
 * int state code, an int send flag and a separate Id. Fields have plain getters and setters with
 * no checks. GetSMS fills only the recipient, the body and SmsId, from the server reply.
 */
package Other;

public class Message {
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
       /// SmsReceipient
        ///</summary>
       private String SmsReceipient;

 public void setSmsReceipient(String value) {
        this.SmsReceipient = value;
    }

    public String getSmsReceipient() {
        return SmsReceipient;
    }        ///<summary>
       /// SmsBody
        ///</summary>
       private String SmsBody;

 public void setSmsBody(String value) {
        this.SmsBody = value;
    }

    public String getSmsBody() {
        return SmsBody;
    }        ///<summary>
       /// SmsId
        ///</summary>
       private long SmsId;

 /**
  * Distinct from Id: GetSMS sets it from the reply's smsid, while Id stays 0 unless set elsewhere.
  */
 public void setSmsId(long value) {
        this.SmsId = value;
    }

    public long getSmsId() {
        return SmsId;
    }        ///<summary>
       /// SentDateTime
        ///</summary>
       private java.sql.Date SentDateTime;

 /**
  * The Date is stored by reference, so changing the passed object later also changes this message.
  */
 public void setSentDateTime(java.sql.Date value) {
        this.SentDateTime = value;
    }

    public java.sql.Date getSentDateTime() {
        return SentDateTime;
    }        ///<summary>
       /// DeliveredDateTime
        ///</summary>
       private java.sql.Date DeliveredDateTime;

 public void setDeliveredDateTime(java.sql.Date value) {
        this.DeliveredDateTime = value;
    }

    public java.sql.Date getDeliveredDateTime() {
        return DeliveredDateTime;
    }        ///<summary>
       /// LastStateDateTime
        ///</summary>
       private java.sql.Date LastStateDateTime;

 public void setLastStateDateTime(java.sql.Date value) {
        this.LastStateDateTime = value;
    }

    public java.sql.Date getLastStateDateTime() {
        return LastStateDateTime;
    }        ///<summary>
       /// MessageState
        ///</summary>
       private int MessageState;

 /**
  * An int rather than the MessageState enum; codes 0 to 8 match MessageState.getValue, and
  * Misel.TranslateState(Integer) turns them into text.
  */
 public void setMessageState(int value) {
        this.MessageState = value;
    }

    public int getMessageState() {
        return MessageState;
    }        ///<summary>
       /// FlagToSend
        ///</summary>
       private int FlagToSend;

 public void setFlagToSend(int value) {
        this.FlagToSend = value;
    }

    public int getFlagToSend() {
        return FlagToSend;
    }
}
