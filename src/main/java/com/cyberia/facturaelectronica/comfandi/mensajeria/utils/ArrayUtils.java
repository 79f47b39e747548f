/*
 * Returns a sorted copy of an int array, reversed in place for the descending order.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.utils;

import java.util.Arrays;

public class ArrayUtils {

  /**
   * Any other order value gives ascending.
   */
  public static final int DESCENDING = 0;

  /**
   * Returns a sorted copy: highest first for DESCENDING, lowest first otherwise.
   */
  public static int[] orderArray(int[] pValues, int pOrder) {
    // Cloning leaves the caller's array unsorted.
    int[] answer_ = pValues.clone();
    Arrays.sort(answer_);
    if (pOrder == DESCENDING) {
      // Swaps mirrored pairs; an odd middle stays put.
      for (int i = 0; i < answer_.length / 2; i++) {
        int tmp_ = answer_[i];
        answer_[i] = answer_[answer_.length - 1 - i];
        answer_[answer_.length - 1 - i] = tmp_;
      }
    }
    return answer_;
  }
}
