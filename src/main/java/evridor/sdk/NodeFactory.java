/*
 * Static factory methods that return implementations behind the SDK's abstract types. Three of
 * them build new MetadataManifestManager, MetadataSyncSession and DataManager objects from their
 * arguments, and asLiteral hands back the given repository under another type.
 */
package evridor.sdk;

public class NodeFactory {
  public static PlaceRepository createExpression(String[] fileExtensions, String version)
  {
    return new MetadataManifestManager(fileExtensions, version);
  }

  public static ResponseListener3 asLiteral(PlaceRepository repository)
  {
    // Throws ClassCastException unless the repository also implements ResponseListener3.
    return (ResponseListener3)repository;
  }

  public static SessionController createFilter(MetadataSync sync)
  {
    return new MetadataSyncSession(sync);
  }

  public static LocalStore createCollection(QueryParams params)
  {
    return new DataManager(params);
  }
}
