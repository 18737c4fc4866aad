/*
 * Adds no members; it joins MapItemInfo's behaviour with the DescribedItem type.
 */
package evridor.sdk;

public class DefaultResultHandler extends MapItemInfo implements DescribedItem {

}
