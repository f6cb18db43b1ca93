package com.velronia.ldap;

/**************************************************************************************************
 * Factory class returning the directory client implementation for a selected provider type.
 *
 **************************************************************************************************/
public class ProviderFactory {

  /**
   * Singleton instance of the factory.
   */
  private static ProviderFactory instance =   null;

  /**
   * Constructor.
   */
  private ProviderFactory() {
  }

  /** Returns the singleton instance of the factory, creating it on first use.
   */
  public static ProviderFactory getInstance() {
    if (instance == null) instance =
     new ProviderFactory();
   return instance;
  }

  /**************************************************************************************************
   * Returns the directory client implementation for the given provider type. A null or NONE type,
   * as well as any other unhandled type, yields the no-op provider.
   *
   **************************************************************************************************/
  public DirectoryClient getProvider( ProviderType d ) {
    // ---------------------------------------------------------------------------------------
    // No provider selected.
    // ---------------------------------------------------------------------------------------
    if(d == null || d == ProviderType.NONE)
      return new NoopProvider();
    // ---------------------------------------------------------------------------------------
    // Pick the implementation matching the provider type.
    // ---------------------------------------------------------------------------------------
    else {
      if(d == ProviderType.LDAP)
        return new LdapDirectory();
      if(d == ProviderType.ACTIVE_DIRECTORY)
        return new DirectoryEntry();
      else if(d == ProviderType.DEFAULT_LDAP)
        return new DefaultLdapDirectory();
      else if(d == ProviderType.LDAP3)
        return new LdapDirectory3();

      else return new NoopProvider();
    }
 }

}// end of ProviderFactory class
