package app.core;

import java.io.File;

public class RuntimeConfig extends ConfigStore2
{
    protected final GeneralSettings generalSettings;
    protected final LocaleSettings extraSettings;
    
    protected final TaskListener[] sections;


    public RuntimeConfig(File baseFile) {
        super(baseFile, "runtime");
        generalSettings = new GeneralSettings();
        extraSettings = new LocaleSettings();
        sections = new TaskListener[] { generalSettings, extraSettings };
    }


    @Override
    protected TaskListener[] getEntries() {
        return sections;
    }


    public GeneralSettings getIniFile() {
        return generalSettings;
    }


    public LocaleSettings getTempFile() {
        return extraSettings;
    }

}
