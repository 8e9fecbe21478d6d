/*
 * Holds the "runtime" configuration stored under the base file. It is made of two sections,
 * look-and-feel settings and locale settings, which getEntries hands to the superclass as one
 * array. The two getters expose the same section objects.
 */
package app.core;

import java.io.File;

public class RuntimeConfig extends ConfigStore2
{
    protected final LookAndFeelSettings generalSettings;
    protected final LocaleSettings extraSettings;
    
    protected final TaskListener[] sections;


    public RuntimeConfig(File baseFile) {
        super(baseFile, "runtime");
        generalSettings = new LookAndFeelSettings();
        extraSettings = new LocaleSettings();
        // getEntries returns this array as it is, so the superclass receives the sections in this
        // order.
        sections = new TaskListener[] { generalSettings, extraSettings };
    }


    @Override
    protected TaskListener[] getEntries() {
        return sections;
    }


    public LookAndFeelSettings getIniFile() {
        return generalSettings;
    }


    public LocaleSettings getTempFile() {
        return extraSettings;
    }

}
