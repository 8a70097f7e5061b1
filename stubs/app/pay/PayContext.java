// Stand-in for the QQ app.pay SDK (SMS billing), which cannot be had: billing always answers unpaid.
package app.pay;

public interface PayContext {

    void handleCommand(int result);
}
