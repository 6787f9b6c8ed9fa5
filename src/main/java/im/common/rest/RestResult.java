package im.common.rest;

// What was answered, once it is sent
public class RestResult
{
	public RestResult(int status) { this.status = status; }
	
	public final int status;
}
