/*
 * Checked failure of the messaging layer, such as the factory's answer to an unknown communication
 * type.
 */
package zalmerio.common.messaging;

public class ZalmeRioMessagingException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZalmeRioMessagingException(String message){
		super(message);
	}

	public ZalmeRioMessagingException(String message, Throwable cause){
		super(message, cause);
	}
}
