/*
 * Outcome of a CVT API call: the no-argument constructor gives success with an empty message, and
 * any supplied message, even an empty one, marks an error.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.types;

public class CvtApiCallResult {

   private final boolean error;
   private final String message;

   public CvtApiCallResult() {
      this.error = false;
      this.message = "";
   }

   public CvtApiCallResult( final String message ) {
      this.error = true;
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   public boolean isError() {
      return error;
   }

   @Override
   public String toString() {
      return "CvtApiCallResult( error=" + error + ", message=" + message + " )";
   }

}
