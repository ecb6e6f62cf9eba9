/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

/**
 * Thrown when a URI can not be parsed.
 */
public class ParseException extends Exception
{
    public ParseException(String msg)
    {
        super(msg);
    }
}
