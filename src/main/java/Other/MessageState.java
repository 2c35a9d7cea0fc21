/*
 * Lists the delivery states of a message, each with a fixed int code from 0 to 8 that getValue
 * returns and Misel.TranslateState maps to text.
 */
package Other;

public enum MessageState
{
    Get_FROM_SERVER(0),
    GO_TO_SENT(1),
    RESULT_OK_SENT(2),
    RESULT_ERROR_GENERIC_FAILURE(3),
    RESULT_ERROR_NO_SERVICE(4),
    RESULT_ERROR_NULL_PDU(5),
    RESULT_ERROR_RADIO_OFF(6),
    RESULT_OK_DELIVERED(7),
    RESULT_CANCELED(8);

    private int value;

    private MessageState(int value) {
        this.value = value;
    }

public int getValue() {
    return value;
}
}
