package com.caldanix.cvt.engine.authority;

import com.caldanix.cvt.core.types.tcd.Authority;
import com.caldanix.cvt.engine.services.authority.types.AuthorityType;

import uber.prime.logger.LoggerProvider;

//
// Class AuthorityLoaderSkeleton - create a skeleton implementation of a
//   authority requirement loader.
//
public abstract class AuthorityLoaderSkeleton extends LoggerProvider implements AuthorityLoader
{
  // Keep track of the authority we are loading.
  private final Authority authority;

  // Construct the loader
  protected AuthorityLoaderSkeleton( final Class< ? extends AuthorityLoaderSkeleton > clazz,
                                     final String title,
                                     final Authority authority )
  {
    super( clazz, title );

    // Fixed at construction. initialize accepts only an authority type whose code equals this
    // value.
    this.authority = authority;
  }

  @Override
  public void initialize( final AuthorityType authorityType ) throws AuthorityLoaderException
  {
    infof( "Initialize %s with authority type %s", authority, authorityType );

    //
    // Verify the correct authority.
    if ( !authorityType.getCode().equals( authority ) ) {
      // Stops a loader from being initialised with another authority's type.
      throw new AuthorityLoaderException( "Authority type is not correct for this loader." );
    }
  }
}
