/*
 * Toolkit error that carries only a message string, which it passes to MessageBase.
 */
package evridor.sdk;

public class ToolkitException extends MessageBase
{
    public ToolkitException(String msg)
    {
        super(msg);
    }
    

}
