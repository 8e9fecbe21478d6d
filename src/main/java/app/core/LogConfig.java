package app.core;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging configuration.
 */
public class LogConfig {


  private LogConfig() {
  }


  /**
   * Sets the options for the logging file handler.
   */
  public static Logger attachFileHandler(Logger     logger,
                                         File       logDir,
                                         String     logFileName,
                                         int        maxFileSize,
                                         int        numLogFiles,
                                         boolean    append,
                                         Level      logLevel) throws IOException {
    logger.setUseParentHandlers(false);

    // create directory if it does not exist
    if(!logDir.exists()) logDir.mkdirs();

    // use only forward slashes

    String logDirStr = logDir.getAbsolutePath();
    if(!logDirStr.endsWith(File.separator)) logDirStr += File.separator;
    if(!"/".equals(File.separator)) logDirStr = TextUtils.replaceAll(logDirStr, File.separator, "/");

    // create a Handler that writes the log data to a file
    // and set its formatter and level

    Handler handler = new FileHandler(logDirStr + logFileName + "%g" + ".log", maxFileSize, numLogFiles, append);
    handler.setFormatter(new LogFormatter());
    handler.setLevel(logLevel);
    logger.addHandler(handler);

    return logger;
  }


  /**
   * Captures all on System.out and System.err and redirects
   * anything yielded to the specified Logger.
   */
  public static void redirectStdStreams(Logger logger) {
    System.setOut(new PrintStream(new LoggingOutputStream(logger, StreamLevel.stdOut), true));
    System.setErr(new PrintStream(new LoggingOutputStream(logger, StreamLevel.stdErr), true));
  }


}
