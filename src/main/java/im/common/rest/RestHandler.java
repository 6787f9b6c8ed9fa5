/*
 * Answers one request through the connection it is given.
 */
package im.common.rest;

public interface RestHandler
{
	RestResult handle(RestConnection connection);
}
