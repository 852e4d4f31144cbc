/*
 * Dialog click listener that copies the text it was built with to the clipboard. onClick gets the
 * activity through StubApp and obtains a service via ContextUtils.getSystemService, with a string
 * rebuilt from the elchar table by xorDecode. It passes that service and the text to
 * ViewUtils.setClipText. Each static accessor here is gated on a flag and returns null when its
 * check fails.
 */
package com;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;

import com.qihoo.util.ContextUtils;
import com.qihoo.util.FlagUtils;
import com.utils.ViewUtils;

final class CopyClickListener implements DialogInterface.OnClickListener{
   final StubApp act;
   final String text;
   private static final short elchar[] = {
         2970, 2965, 2960, 2953, 2971, 2966,
         2968, 2955, 2973
   };

   /**
    * Uses CompatUtils' own flag, so while its seed is non-negative the table is returned.
    */
   public static short[] getEncodedChars() {
      final int flagValue = CompatUtils.getFlagValue();
      if (flagValue < 0) {
         return elchar;
      } else {
         return null;
      }
   }

   public static String getText(Object o) {
      if (ContextUtils.getFlagValue() > 0) {
         return ((CopyClickListener) o).text;
      } else {
         return null;
      }
   }

   public static Activity getActivity() {

      final int flagValue = FlagUtils.getFlagValue();
      if (flagValue > 0) {
         return StubApp.getActivity();
      } else {
         return null;
      }
   }

   CopyClickListener(StubApp activity, String str){
      act = activity;
      text = str;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      //将文本复制到剪贴板
      ViewUtils.setClipText(
            (ClipboardManager) ContextUtils.getSystemService(
                  getActivity(),  //获取Activity
                  ViewUtils.xorDecode(getEncodedChars(), 0, 9, 3065)
            ),
            getText(this));
   }
}
