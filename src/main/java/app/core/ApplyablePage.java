package app.core;

/**
 * Represents a page that allows to change some or all of the settings the
 * page represents.
 */
public interface ApplyablePage extends Browsable {

    /**
     * Saves any changes made by the user onto the underlying configuration.
     *
     * @throws DataException if any changes to the configuration 
     *                   contain invalid values.
     */
    public void apply() throws DataException;
    
}
