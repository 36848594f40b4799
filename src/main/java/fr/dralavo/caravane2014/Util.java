/*
 * Debug helpers that write to Logcat. logRatio names the aspect ratio of a width and height by
 * comparing floats exactly against a few fixed ratios. logHeap prints native and Java heap figures
 * in megabytes and then asks for garbage collection.
 */
package fr.dralavo.caravane2014;

import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class Util {

    public static void logRatio(String label, int width, int height) {
        String ratio = null;
        // Example: 800x600 gives 1.3333 and equals 4F/3F, so "4:3" is logged; 1280x800 gives 1.6,
        // matching 16F/10F.
        float imageRatio = (float)width / (float)height;
        // Equal sides are tested first, so 0x0 logs "1:1" instead of using the NaN ratio.
        if (width == height) ratio = "1:1";
        else if(imageRatio == 4F/3F) {
            if (width > height) {
                ratio = "4:3";
            } else {
                ratio = "3:4";
            }
        } else if(imageRatio == 16F/9F) {
            if (width > height) {
                ratio = "16:9";
            } else {
                ratio = "9:16";
            }
        } else if(imageRatio == 16F/10F) {
            if (width > height) {
                ratio = "16:10";
            } else {
                ratio = "10:16";
            }
        }
        else
            ratio = "unknow (w/h = "+imageRatio+")";

        Log.d("RatioLogger", label+" has ratio "+ratio);
    }

    public static void logHeap(Class clazz) {
        // 1048576 is 1024*1024 bytes per megabyte; the formatter then shows exactly two decimals.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/1048576.0;
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.d("MemoryLog", "debug. =================================");
        Log.d("MemoryLog", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        // Java heap figures come from Runtime, separate from the native heap lines above.
        Log.d("MemoryLog", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");

        // Collection is requested only after logging, so the printed figures show memory before it
        // runs.
        System.gc();
        System.gc();
    }
}
