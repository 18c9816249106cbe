/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.DeviceControl), which no registry serves. The
 * host has no vibration motor: startVibra returns normally, so vibration counts as supported,
 * and writes one line a call to standard output so that a run shows when the game vibrates.
 */
package com.nokia.mid.ui;

public class DeviceControl {
   public static void startVibra(int frequency, long duration) {
      System.out.println("vibra " + frequency + " " + duration);
   }
}
