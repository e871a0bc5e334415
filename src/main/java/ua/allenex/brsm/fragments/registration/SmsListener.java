/*
 * Declares a callback that is handed a message's text.
 */
package ua.allenex.brsm.fragments.registration;

public interface SmsListener{
    public void messageReceived(String messageText);
}
