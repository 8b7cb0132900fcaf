// Stand-in for the payment service (the TrPay SDK) that PayUtils hands payments to, written for
// this project. No money moves: every payment answers "not paid", unless a test's own call set
// `Billing.paid = true` first.
package standin.billing

object Billing {

    /**
     * The answer to the next payments. Only a test sets it.
     */
    var paid = false

    /**
     * The amount (in fen) of the last payment handed over, null before any.
     */
    var lastAmount: Int? = null
        private set

    /**
     * Takes a payment of amountFen and answers whether it went through.
     */
    fun pay(amountFen: Int): Boolean {
        lastAmount = amountFen
        return paid
    }
}
