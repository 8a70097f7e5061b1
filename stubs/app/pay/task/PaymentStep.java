// Stand-in for the QQ app.pay SDK (SMS billing), which cannot be had: billing always answers unpaid.
package app.pay.task;

import javax.microedition.midlet.MIDlet;

import app.pay.PayContext;

public abstract class PaymentStep {

    /** Only a test sets this; false (the default) answers every SMS as unpaid. */
    public static boolean paid = false;

    protected PayContext context;

    protected PaymentStep(PayContext context) {
        this.context = context;
    }

    public void initialize(MIDlet midlet) {
    }

    public void sendSms(String number, String content) {
        context.handleCommand(paid ? 1 : -1);
    }

    public void sendSms(int type, String code, String id) {
        context.handleCommand(paid ? 1 : -1);
    }
}
