/**
 * Stand-in for the SMS billing SDK the game was built against; no payment is made. A payment is
 * pending (-1) until start(), then it answers 12 (failed), the unpaid answer. Only a test sets
 * answerPaid, which makes later payments answer 11 (paid).
 */
public class Payment
{

    public static boolean answerPaid = false;
    private int status = -1;

    public Payment(String appId, String appKey)
    {
    }

    public void start()
    {
        status = answerPaid ? 11 : 12;
    }

    public int getStatus()
    {
        return status;
    }

}
