package evridor.sdk;

/**
 * A 3D content tile's kind number (-1 init, 0 city models ... 6 special regions), as ConfigLog logs it.
 */
public interface TileKind {
    int getKind();
}
