/*
 * Reports app launches to a remote logging endpoint. The first init call builds the single
 * instance, which reads the package name and version code. It sends an install log only when a
 * flag in private shared preferences is still unset, then always sends a visit log. Each report is
 * an HTTP GET on its own thread whose response is read and discarded.
 */
package com.a.a.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class InstallTracker {
  private static InstallTracker instance;
  private final String packageName;
  private final SharedPreferences prefs;
  private int versionCode;
  
  private InstallTracker(Context context)
  {
    // The preferences file name joins the runtime class name of the given context with this
    // class's name, so a different kind of context reads a different file and would see the
    // install flag as unset again.
    this.prefs = context.getSharedPreferences(context.getClass().getSimpleName() + getClass().getSimpleName(), Context.MODE_PRIVATE);
    this.packageName = context.getPackageName();
    try
    {
      this.versionCode = context.getPackageManager().getPackageInfo(this.packageName, 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // A version code of 0 is reported when the package lookup fails.
      this.versionCode = 0;
    }
    // The flag defaults to true, so only a run with no stored flag sends the install log; commit
    // writes synchronously before the request thread starts.
    if (this.prefs.getBoolean("ISFIRST", true))
    {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean("ISFIRST", false);
      editor.commit();
      sendInstallLog();
    }
    sendVisitLog();
  }
  
  /**
   * Later calls are ignored, so the visit log goes out once per process, using the first context
   * given.
   */
  public static void init(Context context)
  {
    if (instance == null)
      instance = new InstallTracker(context);
  }
  
  private void sendInstallLog()
  {
    String str = "http://www.tracker.example/apps/common/install_log.php?pkg_name=" + this.packageName + "&version_code=" + this.versionCode;
    new LogRequestThread(str).start();
  }
  
  private void sendVisitLog()
  {
    String str = "http://www.tracker.example/apps/common/visit_log.php?pkg_name=" + this.packageName + "&version_code=" + this.versionCode;
    new LogRequestThread(str).start();
  }
  
  private final class LogRequestThread extends Thread
  {
    private final String url;
    
    public LogRequestThread(String url)
    {
      this.url = url;
    }
    
    @Override
    public void run()
    {
      try
      {
        URL requestUrl = new URL(this.url);
        URLConnection connection = requestUrl.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        connection.connect();
        InputStream inputStream = connection.getInputStream();
        byte[] buffer = new byte[1024];
        // The body is read to the end and thrown away so the request completes; the 3000 ms
        // timeouts bound both connecting and each read.
        while (inputStream.read(buffer) != -1) {
        }
        inputStream.close();
      }
      catch (Exception e)
      {
        // Failures only print the stack trace; the report is not retried.
        e.printStackTrace();
      }
    }
  }
}
