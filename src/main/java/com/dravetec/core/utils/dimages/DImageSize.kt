/*
 * Maps an image type from 1 to 5 to a fixed width and height, and renders them as "WIDTHxHEIGHT"
 * for the URL's size segment.
 */
package com.dravetec.core.utils.dimages

import androidx.annotation.IntRange

class DImageSize(@IntRange(from = 1, to = 5) size: Int=2){

     private var width: Int = 0
     private var height: Int = 0

     init {
          // A value outside 1 to 5 matches no branch and leaves both fields at 0, giving "0x0";
          // type 1 sets height 0, so it gives "350x0".
          when (size) {
               1 -> {
                    this.width = 350
                    this.height = 0
               }
               2 -> {
                    this.width = 600
                    this.height = 800
               }
               3 -> {
                    this.width = 400
                    this.height = 220
               }
               4 -> {
                    this.width = 1920
                    this.height = 1080
               }
               5 -> {
                    this.width = 900
                    this.height = 580
               }
          }
     }

     fun getSize(): String { return "${width}x${height}" }
}
