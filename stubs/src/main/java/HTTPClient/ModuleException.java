/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

/**
 * Thrown when the authorization or redirection handling can not complete a request, for example
 * when a streamed request would have to be sent again.
 */
public class ModuleException extends Exception
{
    public ModuleException(String msg)
    {
        super(msg);
    }
}
