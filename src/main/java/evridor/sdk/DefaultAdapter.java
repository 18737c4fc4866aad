package evridor.sdk;

/**
 * Default MapItemInfo implementing Descriptor.
 */
public class DefaultAdapter extends MapItemInfo implements Descriptor {

}
