/*
 * Static helpers that each take their receiver as Object, cast it and forward to an Android or JDK
 * call only when a flag check passes; otherwise they return null, 0 or false, or do nothing. The
 * flag comes from this class's own getFlagValue or from FlagUtils, StringUtils or ContextUtils.
 * The comparison differs per method (>= 0, > 0, < 0, <= 0), so one flag value can enable one
 * wrapper and disable another. Two helpers rebuild strings from stored data: xorDecode over a
 * short array and decodeString over pairs of characters. An argument of the wrong type throws
 * ClassCastException at the cast.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.view.Window;
import android.widget.Button;

import com.qihoo.util.ContextUtils;
import com.qihoo.util.FlagUtils;
import com.utils.StringUtils;
import com.utils.UtilsWifi;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;

public class CompatUtils {

   /**
    * Public and mutable, so any caller can change what getFlagValue returns.
    */
   public static int seed = 120;
   /**
    * 0xffffff69 has its sign bit set, and XOR with a seed from 0 to Integer.MAX_VALUE leaves that
    * bit set, so the result stays negative; with seed 120 (0x78) it is 0xffffff11, that is -239.
    */
   public static int getFlagValue() {
      return 0xffffff69 ^ seed;
   }
   /**
    * Returns the name only for a non-negative FlagUtils flag; the label and string getters below
    * follow the same pattern with their own sources and comparisons.
    */
   public static String getAlertFieldName() {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue >= 0) {
         return "mAlert";
      } else {
         return null;
      }
   }
   public static String getMessageViewFieldName() {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue < 0) {
         return "mMessageView";
      } else {
         return null;
      }
   }

   public static String getCloseLabel() {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue >= 0) {
         return "\u5173";
      } else {
         return null;
      }
   }
   public static String getCopyLabel() {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue < 0) {
         return "\u590d\u5236";
      } else {
         return null;
      }
   }
   public static String getEncodedA() {
      final int flagValue = ContextUtils.getFlagValue();
      if (flagValue >= 0) {
         return "DMDohhFHQ94eW0MXxQBNmQ==";
      } else {
         return null;
      }
   }
   /**
    * Needs a strictly positive flag, so a FlagUtils value of exactly 0 makes getAlertFieldName
    * return its name but this method return null.
    */
   public static String getEncodedB() {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return "qqYqjpPJDuzNkTREGtjyLw==";
      } else {
         return null;
      }
   }

   /**
    * Gated on this class's own flag, so while seed is non-negative the conversion runs.
    */
   public static String builderToString(Object o) {
      final int flagValue = getFlagValue();
      if (flagValue < 0) {
         return ((StringBuilder) o).toString();
      } else {
         return null;
      }
   }

   // Each char is the stored value XOR key.
   public static String xorDecode(short[] data, int offset, int length, int key) {
      // Reads exactly length entries from offset; offset + length past the array end throws
      // ArrayIndexOutOfBoundsException. The cast keeps the low 16 bits, so 0x0010 ^ 0x0101 gives
      // char 0x0111.
      char[] chars = new char[length];
      for (int i = 0; i < length; i++) {
         chars[i] = (char) (data[offset + i] ^ key);
      }
      return new String(chars);
   }

   public static String decodeString(String str) {
      String a = "";

      String b = "";
      // a becomes the hex digits of 0 to 14, "0123456789abcde". b gets, for each i, a random digit
      // 0 to 9 XORed with i, which prints as one or two characters, so b is 15 to 30 characters
      // long and differs between calls.
      for (int i = 0; i < 15; i++) {
         a += Integer.toHexString(i);
         int r1 = (int) (Math.random()* 10);
         b += r1 ^ i;
      }
      while(a.length() > 0) {
      }
      byte[] bs;
      ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length() / 2);

      // Each pair of characters gives a high and a low nibble by position in a, so "1a" becomes (1
      // << 4) | 10 = 26; an odd-length str throws StringIndexOutOfBoundsException at charAt(i +
      // 1).
      for (int i = 0; i < str.length(); i += 2) {
         bos.write((a.indexOf(str.charAt(i)) << 4 | a.indexOf(str.charAt(i + 1))));
      }

      bs = bos.toByteArray();
      int len = bs.length;
      int keyLen = b.length();
      // The key is cycled with i % keyLen, so input longer than b reuses its characters from the
      // start.
      for(int i = 0; i < len; i++) {
         bs[i] ^= b.charAt(i % keyLen);
      }
      return new String(bs);
   }


   /**
    * The charset name is passed through, so an unknown name raises UnsupportedEncodingException
    * from String.getBytes.
    */
   public static byte[] getBytes(Object o, Object charsetName)
         throws UnsupportedEncodingException {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue >= 0) {
         return ((String) o).getBytes((String) charsetName);
      } else {
         return null;
      }
   }

   public static boolean isUp(Object o) throws SocketException {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue >= 0) {
         return ((NetworkInterface) o).isUp();
      } else {
         return false;
      }
   }

   /**
    * A ContextUtils flag of zero or less returns at once without sleeping.
    */
   public static void sleep(long millis) throws InterruptedException {
      if (ContextUtils.getFlagValue() > 0) {
         Thread.sleep(millis);
      }
   }

   public static String exceptionToString(Object o) {
      if (ContextUtils.getFlagValue() > 0) {
         return ((Exception) o).toString();
      } else {
         return null;
      }
   }

   /**
    * Yields 0 rather than a port when the FlagUtils flag is negative.
    */
   public static int getPort(Object o) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue >= 0) {
         return Proxy.getPort((Context) o);
      } else {
         return 0;
      }
   }

   public static String getMessage(Object o) {
      if (ContextUtils.getFlagValue() >= 0) {
         return ((Throwable) o).getMessage();
      } else {
         return null;
      }
   }

   public static void finishActivity(Object o) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue < 0) {
         ((Activity) o).finish();
      }
   }

   public static void setDimAmount(Object o, float amount) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue <= 0) {
         ((Window) o).setDimAmount(amount);
      }
   }

   public static PackageManager getPackageManager(Object o) {
      if (ContextUtils.getFlagValue() > 0) {
         return ((Activity) o).getPackageManager();
      } else {
         return null;
      }
   }

   public static AlertDialog.Builder setTitle(Object o, Object charSequence) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return ((AlertDialog.Builder) o).setTitle((CharSequence) charSequence);
      } else {
         return null;
      }
   }

   public static void showDialog(Object o) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue <= 0) {
         ((AlertDialog) o).show();
      }
   }

   /**
    * Registers the dialog through StubApp.adds only for a positive FlagUtils flag.
    */
   public static void addDialog(Object o) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         StubApp.adds((AlertDialog) o);
      }
   }



   public static void setUseCaches(Object o, boolean status) {
      if (ContextUtils.getFlagValue() >= 0) {
         ((HttpURLConnection) o).setUseCaches(status);
      }
   }

   public static boolean isWifiProxy(Object o) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return UtilsWifi.isWifiProxy((Context) o);
      } else {
         return false;
      }
   }

   /**
    * The one helper without a flag check; a null argument throws NullPointerException.
    */
   public static int hashCodeOf(Object o) {
      return o.hashCode();
   }

   /**
    * Returns null for a positive StringUtils flag, which a caller cannot tell apart from a stored
    * null or a null defValue.
    */
   public static String getString(Object o, Object key, Object defValue) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue <= 0) {
         return ((SharedPreferences) o).getString((String) key, (String) defValue);
      } else {
         return null;
      }
   }

   public static SharedPreferences.Editor putInt(Object o, Object key, int value) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return ((SharedPreferences.Editor) o).putInt((String) key, value);
      } else {
         return null;
      }
   }

   public static void setTextColor(Object o, int color) {
      final int flagValue = getFlagValue();
      if (flagValue < 0) {
         ((Button) o).setTextColor(color);
      }
   }

   /**
    * Gated on this class's own flag like builderToString, so while seed is non-negative it runs;
    * start and end follow String.substring bounds.
    */
   public static String substring(Object o, int start, int end) {
      final int flagValue = getFlagValue();
      if (flagValue <= 0) {
         return ((String) o).substring(start, end);
      } else {
         return null;
      }
   }

   /**
    * The 0 returned when disabled is also a valid match at the start of the string.
    */
   public static int indexOf(Object o, Object key) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue < 0) {
         return ((String) o).indexOf((String) key);
      } else {
         return 0;
      }
   }

   public static void applyEditor(Object o) {
      if (ContextUtils.getFlagValue() > 0) {
         ((SharedPreferences.Editor) o).apply();
      }
   }

   /**
    * Searches backward from endIndex only for a StringUtils flag of zero or less, and returns 0
    * otherwise.
    */
   public static int lastIndexOf(Object o, Object index, int endIndex) {
      final int flagValue = StringUtils.getFlagValue();
      if (flagValue <= 0) {
         return ((String) o).lastIndexOf((String) index, endIndex);
      } else {
         return 0;
      }
   }

   public static String getPackageName(Object o) {
      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return ((Activity) o).getPackageName();
      } else {
         return null;
      }
   }


}
