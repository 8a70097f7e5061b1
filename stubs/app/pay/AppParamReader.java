// Stand-in for the QQ app.pay SDK (SMS billing), which cannot be had: billing always answers unpaid.
package app.pay;

import app.pay.task.PaymentStep;

public class AppParamReader extends PaymentStep {

    public AppParamReader(PayContext context) {
        super(context);
    }
}
