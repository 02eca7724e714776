/*
 * Holds two global, mutable flags, both starting true.
 */
package com.IxreRex;

public class Constant {
   public static boolean flag = true;
   public static boolean  flagSplash = true;

}
