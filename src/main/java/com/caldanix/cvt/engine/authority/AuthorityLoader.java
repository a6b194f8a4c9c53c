/*
 * Contract for loaders that set themselves up for a given authority type and report failure with
 * AuthorityLoaderException.
 */
package com.caldanix.cvt.engine.authority;

import com.caldanix.cvt.engine.services.authority.types.AuthorityType;

import uber.prime.exceptions.UberException;
import uber.prime.utils.TextUtil;

public interface AuthorityLoader
{
  //
  // Initialize the loader
  void initialize( AuthorityType authorityType ) throws AuthorityLoaderException;

  class AuthorityLoaderException extends UberException
  {
    private static final long serialVersionUID = 1L;

    public AuthorityLoaderException( final String msg )
    {
      super( msg );
    }

    public AuthorityLoaderException( final String format, final Object... args )
    {
      // A call with only a string picks the String constructor, so this formatting form applies
      // only when arguments follow the format.
      super( TextUtil.format( format, args ) );
    }
  }
}
