/*
 * Static helpers for posting callbacks to the event thread, detecting the platform, invoking a
 * no-argument static method by name, and starting external processes whose output is drained in
 * the background. The platform checks compute their answer on the first call and return the cached
 * Boolean afterwards.
 */
package app.core;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

public class SystemUtils {

    private static Boolean windowsCache = null;
    private static Boolean macCache = null;
    private static Boolean shiftJisCache = null;
    private static long bufferSize = 512L * 1024L; // 512K
    private static int threadCount = 0;

    private SystemUtils() {
    }

    /**
     * Both post methods ignore a null callback and otherwise deliver on the event thread rather
     * than on the caller's.
     */
    public static void postResult(ResultCallback callback, Object result) {
        if (callback != null) {
            EventQueue.invokeLater(new ObjectDispatch(callback, result));
        }
    }

    public static void postError(ResultCallback callback, Throwable err) {
        if (callback != null) {
            EventQueue.invokeLater(new ErrorDispatch(callback, err));
        }
    }

    public static boolean safeEquals(Object first, Object second) {
        if (first == null) {
            return second == null;
        } else if (second == null) {
            return false;
        } else {
            return first.equals(second);
        }
    }

    public static boolean isWindows() {
        if (windowsCache == null) {
            final String osName = System.getProperty("os.name");
            boolean isWindows = false;
            if (!TextUtils.isEmpty(osName)) {
                // Matches case-insensitively anywhere in os.name; a missing or empty property
                // counts as not Windows.
                isWindows = (osName.toUpperCase().indexOf("WINDOWS") >= 0);
            }
            windowsCache = isWindows;
        }
        return windowsCache;
    }

    public static boolean isMacOs() {
        if (macCache == null) {
            // Detection rests only on whether the mrj.version system property is set and
            // non-empty.
            macCache = !TextUtils.isEmpty(System.getProperty("mrj.version"));
        }
        return macCache;
    }

    public static boolean isShiftJis() {
        if (shiftJisCache == null) {
            try {
                shiftJisCache = Charset.isSupported("Shift_JIS") ? Boolean.TRUE : Boolean.FALSE;
            } catch (IllegalCharsetNameException _s) {
                shiftJisCache = Boolean.FALSE;
            }
        }
        return shiftJisCache;
    }

    public static void invokeStaticMethod(String name) throws InvocationTargetException {
        // The name needs a dot after its first character, since the text before the last dot is
        // the class name.
        if (TextUtils.isEmpty(name) || name.indexOf('.') <= 0) {
            throw new InvocationTargetException(null, "bad name: " + name);
        }
        final int mpos = name.lastIndexOf('.');
        assert mpos > 0 : mpos;
        // An optional trailing parenthesis part is cut off: a.b.C.run() gives class a.b.C and
        // method run.
        int maxpos = name.lastIndexOf('(');
        if (maxpos <= 0) {
            maxpos = name.length();
        }
        // Rejects an empty method name, as in a.b.C. where the dot comes last.
        if (mpos + 1 >= maxpos) {
            throw new InvocationTargetException(null, "bad method");
        }
        final String methodName = name.substring(mpos + 1, maxpos);
        final String className = name.substring(0, mpos);
        try {
            final Class task = Class.forName(className);
            final Method method = task.getMethod(methodName, null);
            // Looks up a public method with no parameters and calls it with no target, so it must
            // be static; any failure is rethrown wrapped.
            method.invoke(null, null);
        } catch (Exception err) {
            throw new InvocationTargetException(err);
        }
    }

    public static void startProcess(String... args) throws IOException{
      final ProcessBuilder pb = new ProcessBuilder(args);
      // Merging stderr into stdout lets one drainer thread consume all of the child's output.
      pb.redirectErrorStream(true);
      final Process process = pb.start();
      final InputStream processOutput = process.getInputStream();
      final StreamDrainer drainer = new StreamDrainer(processOutput);
      // Drainer threads get numbered names, exec0, exec1 and so on; the method returns without
      // waiting for the process.
      new Thread(drainer, "exec" + threadCount++).start();
    }
}
