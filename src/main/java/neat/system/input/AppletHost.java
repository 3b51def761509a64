package neat.system.input;

import java.net.URL;

import neat.crypt.ByteSource;

/**
 * An AppletHost returns the details of a host context such as an
 * <code>Applet</code>.
 */
public interface AppletHost {
    /**
     * Returns the base URL for the class codebase.
     * @return Absolute URL for the class codebase.
     */
    public URL getCodeBase();
    
    /**
     * Returns the base URL for the data context.
     * @return Absolute URL for the data context.
     */
    public URL getDocumentBase();
    
    /**
     * Set the document base and data context.
     * @param documentBase URL of the data context.
     * @param context Data of the context.
     */
    public void setContext(URL documentBase, ByteSource context);
    
    /**
     * Get the data context.
     */
    public ByteSource getContext();
    
    /**
     * Determine if the context is active.
     * @return <code>true</code> if the context is active, otherwise
     * <code>false</code>.
     */
    public boolean isActive();
}
