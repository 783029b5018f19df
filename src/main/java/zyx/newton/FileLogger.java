/*
 * Appends each message as one line to a text file named after the given name in the robot's data
 * directory; it does nothing while enabled_ is false, and SetRobot must have been called first.
 */
package zyx.newton;

import java.io.IOException;
import java.io.PrintWriter;

import robocode.AdvancedRobot;
import robocode.RobocodeFileOutputStream;

public class FileLogger {
  
  private static AdvancedRobot robot_;
  private static boolean enabled_ = false;
  
  public static void SetRobot(AdvancedRobot robot) { robot_ = robot; }
  
  public static void LogMessage(String name, String message) {
    if (!enabled_) return;
    try {
      // The true flag opens the file in append mode; the file is reopened and closed on every
      // message, and an IOException is only printed.
      PrintWriter file = new PrintWriter(
                  new RobocodeFileOutputStream(
                            robot_.getDataDirectory() + "\\" + name + ".txt",true));
      file.println(message);
      file.close();
      } catch (IOException e) {
       e.printStackTrace();
     }
  }

}
