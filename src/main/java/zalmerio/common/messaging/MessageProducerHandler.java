/*
 * Base for client-side request objects. ZalmeRioMessageExecuter.sendMessage calls getRequest,
 * sends the result, and hands the reply to responseArrived. Subclasses call updateError there to
 * copy the reply's error text and cause, which hasError, getError and createException then report.
 */
package zalmerio.common.messaging;

public abstract class MessageProducerHandler {
	protected String error;
	protected Throwable cause;
	
	protected abstract ZalmeRioMessage getRequest();

	protected abstract void responseArrived(ZalmeRioMessage response);
	
	protected String checkError( ZalmeRioMessage response )
	{
	    return( response.getError(  ) );
	}	  
	
	protected void updateError( ZalmeRioMessage response )
	{
	    error = response.getError(  );
	    cause = response.getCause();
	}	  
	
	public String getError(  )
	{
	    return( error );
	} 
	
	public boolean hasError(){
		if ( error != null )
			return true;
		else
			return false;
	}
	
	public Throwable getCause( )
	{
	    return( cause );
	} 
	
	/**
	 * Returns null when no error text was recorded; a cause without error text does not count as
	 * an error.
	 */
	public Exception createException(){
		if ( hasError()){
			Throwable cause = getCause();
			if ( cause != null )
				return( new Exception( getError() ,cause));
			else
				return( new Exception(getError()));
		}
		else return(null );
	
	}
	
	
}
