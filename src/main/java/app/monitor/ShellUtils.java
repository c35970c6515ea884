/*
 * Runs a command line and returns its standard output, each line followed by a tab and a newline;
 * on errors it prints them and returns whatever was read so far.
 */
package app.monitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class ShellUtils {
  public static String exec(String cmds) {
    StringBuffer stringBuffer = new StringBuffer();
    BufferedReader reader = null;
    try {
      // Runtime.exec splits cmds on whitespace without a shell, so pipes and quotes are not
      // interpreted; standard error is not read.
      reader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(cmds).getInputStream(), "UTF-8"));
      while (true) {
        String readLine = reader.readLine();
        if (readLine == null) {
          break;
        }
        stringBuffer.append(readLine + "\t\n");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e2) {
          e2.printStackTrace();
        }
      }
    }
    return stringBuffer.toString();
  }
}
