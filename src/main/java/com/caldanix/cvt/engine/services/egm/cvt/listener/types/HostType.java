/*
 * Kinds of host, each carrying a display label. toString returns the label, and toNaturalString
 * returns the constant name; for example, GUEST_HOST gives "Guest Host" and "GUEST_HOST"
 * respectively.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.types;

import uber.prime.types.UberObject;

public enum HostType implements UberObject
{
   DEFAULT_CC_HOST( "Default Comm Config Host" ),
   GUEST_HOST( "Guest Host" ),
   NON_GUEST_HOST( "Non-Guest Host" ),
   OWNER_HOST( "Owner Host" );

   private final String value;

   HostType( final String value )
   {
      this.value = value;
   }

   @Override
   public String toNaturalString()
   {
      return name();
   }

   @Override
   public String toString()
   {
      return this.value;
   }
}
