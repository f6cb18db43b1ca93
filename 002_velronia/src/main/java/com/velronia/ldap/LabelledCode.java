package com.velronia.ldap;

/**************************************************************************************************
 * Bundle label+value pair.
 *
 **************************************************************************************************/

 public class LabelledCode {

   private String code,  label;

   /**
    * Retrieves the code for the label.
    */
   public String getCode() {
     return code;
   }

   /**
    * Sets the code for an entered label.
    * @param code The code.
    */
   public void setCode(String code) {
     this.code =   code;
   }

   /**
    * Retrieves the label.
    */
   public String getLabel() {
     return label;
   }
   /**
    * Sets the label.
    * @param label Descriptive text for the label.
    */
   public void setLabel(String label) {
     this.label =   label;
   }

   /**
    * The text representation is the label.
    */
   public String toString() {
     return label;
   }

}// end of LabelledCode
