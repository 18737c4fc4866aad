package evridor.sdk;

/**
 * Every create method returns a new instance on each call.
 */
public class NodeFactory {
  public static PlaceRepository createExpression(String[] paramArrayOfString, String paramString)
  {
    return new MetadataManifestManager(paramArrayOfString, paramString);
  }

  public static ResponseListener3 asLiteral(PlaceRepository paramPlaceRepository)
  {
    // Throws ClassCastException unless the repository also implements ResponseListener3.
    return (ResponseListener3)paramPlaceRepository;
  }

  public static SessionController createFilter(MetadataSync paramMetadataSync)
  {
    return new MetadataSyncSession(paramMetadataSync);
  }

  public static LocalStore createCollection(QueryParams paramQueryParams)
  {
    return new DataManager(paramQueryParams);
  }
}
