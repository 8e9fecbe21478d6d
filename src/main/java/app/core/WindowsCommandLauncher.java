package app.core;

public class WindowsCommandLauncher extends CommandLauncherBase
{
    @Override
    protected String[] commandFor(String verb, String path) 
    {
        return new String[] {"cmd.exe", "/c", "start", "\"\"", '"'+path+'"'};
    }

    @Override
    protected String[] commandWithTitleFor(String verb, String title, String path) 
    {
        return new String[] {"cmd.exe", "/c", "start", title, '"'+path+'"'};
    }

}
