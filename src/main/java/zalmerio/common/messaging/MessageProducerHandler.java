package zalmerio.common.messaging;

public abstract class MessageProducerHandler {
	protected String error;
	protected Throwable cause;
	
	protected abstract ZalmeRioMessage getRequest();

	protected abstract void responseArrived(ZalmeRioMessage response);
	
	protected String checkError( ZalmeRioMessage response )
	{
	    String error = (String)response.getError(  );
	    return( ( error == null ) ? null : error );
	}	  
	
	protected void updateError( ZalmeRioMessage response )
	{
	    error = (String) response.getError(  );
	    cause = (Throwable)response.getCause();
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
