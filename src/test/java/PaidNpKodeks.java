// npKodeks as it runs once the registration SMS is paid: only a test starts it
public class PaidNpKodeks extends npKodeks {
    /**
     * Reports every SMS as sent without sending it, so registration succeeds.
     */
    public boolean sendSms(String num, String txt) {
        return true;
    }
}
