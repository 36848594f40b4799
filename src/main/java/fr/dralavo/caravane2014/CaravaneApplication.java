/*
 * Keeps app-wide state for the whole process: a static handle to the running application, lazily
 * loaded settings from the bundled config.properties asset, one shared progress dialog and a
 * cached set of image display options. Android creates the instance and then calls onCreate, which
 * loads the settings, initialises the shared ImageLoader and then passes the application to the
 * network status handler. Other code reaches all of this through getInstance, so the static handle
 * must point at the instance Android created.
 */
package fr.dralavo.caravane2014;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.dralavo.caravane2014.util.Log;
import fr.dralavo.caravane2014.util.NetworkChangeReceiver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application : Application override holding the configuration, the network state and the image loader setup
 */
public class CaravaneApplication extends Application {

  /**
   * Set by the constructor, so once Android builds the application, getInstance returns that same
   * object; volatile makes the double-checked read in getInstance see a fully built value.
   */
  private static volatile CaravaneApplication instance = null;
  public static Boolean NETWORK_STATE = false;
  /**
   * Null whenever no dialog is showing; showProgressDialog and hideProgressDialog keep this true,
   * so at most one dialog exists at a time.
   */
  public ProgressDialog progressDialog;
  private Properties configs = null;
  private DisplayImageOptions imageLoaderOptions;

  public CaravaneApplication() {
    super();
    instance = this;
  }

  /**
   * Static Methods
   */
  public static final CaravaneApplication getInstance() {
    // Double-checked locking: the lock is taken only while the handle is still null.
    if (instance == null) {
        synchronized (CaravaneApplication.class) {
            if (instance == null) {
                instance = new CaravaneApplication();
            }
        }
    }
    return instance;

  }

  @Override
  public void onCreate() {
    super.onCreate();
    configs = getConfig();
    // The shared ImageLoader must be initialised before any display call, so this runs during
    // startup.
    ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this.getApplicationContext()).build());
    NetworkChangeReceiver.processStatusChange(this);
  }

    /**
     * A call while a dialog is already showing does nothing. ProgressDialog.show needs a context
     * that has a window, such as an Activity, and here the loading string is both title and
     * message.
     */
    public void showProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, getString(R.string.loading), getString(R.string.loading));
        }
    }

  public void hideProgressDialog() {
      if (progressDialog != null) {
          progressDialog.hide();
          // Clearing the field lets the next showProgressDialog create a new dialog.
          progressDialog = null;
      }
  }

  /**
   * Loads the asset once and caches it. Every read failure is only logged, so callers get an empty
   * or partly filled Properties object, never null.
   */
  public Properties getConfig() {
    if (this.configs != null) {
      return this.configs;
    } else {
      AssetManager am = this.getAssets();
      this.configs = new Properties();
      try {
          InputStream fileStream = am.open("config.properties");
          // Charger toutes les propriétés.
          this.configs.load(fileStream);
          fileStream.close();

      } catch (FileNotFoundException e) {
        Log.d("Can't found config.properties", e);
      } catch (IOException e) {
        Log.d("Can't open config.properties",e);
      } catch (Exception e) {
        Log.d("Can't open config.properties",e);
      }
      return this.configs;
    }
  }

  public SharedPreferences getSharedPreferences(){
      return PreferenceManager.getDefaultSharedPreferences(this);
  }

  /**
   * Returns the ANDROID_ID secure setting, a hexadecimal string tied to the device.
   */
  public String getDeviseUUID(){
   return Settings.Secure.getString(this.getContentResolver(),
            Settings.Secure.ANDROID_ID);
  }

  /**
   * Built once, then reused by all callers. The no_photo drawable covers loading, empty URIs and
   * failures. RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
   */
  public DisplayImageOptions getImageLoaderOptions() {
    if(this.imageLoaderOptions == null) {
        this.imageLoaderOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.no_photo)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
      return this.imageLoaderOptions;
  }

}
